package com.garletia.weave.parser.location

/**
  * Principal interface to get the internal position
  */
trait Position {

  def index(): Int

  def line(): Int

  def column(): Int

  def source: () => String

  /**
   * Prints only the numbers, for example [12,2,5], never the source text.
   */
  override def toString = s"[${index},${line},${column}]"
}
