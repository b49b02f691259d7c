/*
 * Pairs "lower" with its single unary operator, which lowercases a string.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.UnaryOperator

private[stringops] object LowerOperator {

  val operator: (String, Seq[UnaryOperator]) = "lower" -> Seq(StringLowerOperator)
}
