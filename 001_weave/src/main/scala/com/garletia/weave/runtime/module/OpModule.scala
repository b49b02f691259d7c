/*
 * Contract for a source of unary and binary operators, listed all at once or looked up by operator
 * name.
 */
package com.garletia.weave.runtime.module

import com.garletia.weave.runtime.operator.{BinaryOperator, UnaryOperator}

trait OpModule {
  def unaryOperators() : Map[String, Seq[UnaryOperator]]
  def binaryOperators() : Map[String, Seq[BinaryOperator]]
  def unaryOperators(name : String) : Seq[UnaryOperator]
  def binaryOperators(name : String) : Seq[BinaryOperator]
}
