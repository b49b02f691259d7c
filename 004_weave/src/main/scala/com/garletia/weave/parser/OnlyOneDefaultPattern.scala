/*
 * Builds the fixed message rejecting more than one default pattern.
 */
package com.garletia.weave.parser

object OnlyOneDefaultPattern {
  def apply() = new Message("Default can be only one.")
}
