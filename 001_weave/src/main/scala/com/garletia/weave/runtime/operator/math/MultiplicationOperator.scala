/*
 * Pairs the "*" symbol with its single number-times-number implementation.
 */
package com.garletia.weave.runtime.operator.math

object MultiplicationOperator {

  val operator = "*" -> Seq(NumberMultiplicationOperator)
}
