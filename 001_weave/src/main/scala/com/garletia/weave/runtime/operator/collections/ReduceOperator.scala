/*
 * Registers the reduce name with its single array-only variant.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator.BinaryOperator

object ReduceOperator {
  val operator: (String, Seq[BinaryOperator]) = "reduce" -> Seq(ArrayReduceOperator)
}
