/*
 * Implicitly wraps a String or Int in Inflector's wrapper types, via the trait or its object.
 */
package com.garletia.weave.runtime.operator.stringops

trait InflectorImports {
  import Inflector._

  implicit def string2InflectorString(word : String) = new InflectorString(word)

  implicit def int2InflectorInt(number : Int) = new InflectorInt(number)
}

object InflectorImports extends InflectorImports
