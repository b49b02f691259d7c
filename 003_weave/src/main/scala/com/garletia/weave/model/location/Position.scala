/*
 * Source position with index, line, column and lazily supplied source text; prints as
 * [index,line,column].
 */
package com.garletia.weave.model.location

trait Position {
  def index: Int

  def line: Int

  def column: Int

  def source : () => String

  def charAt: Char

  override def toString() = s"[$index,$line,$column]"

}
