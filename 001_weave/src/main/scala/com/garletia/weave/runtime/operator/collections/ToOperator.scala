/*
 * Registers the name to with its single number-pair implementation.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator.BinaryOperator

object ToOperator {

  val operator : (String, Seq[BinaryOperator]) = ("to", Seq(ToRangeOperator))
}
