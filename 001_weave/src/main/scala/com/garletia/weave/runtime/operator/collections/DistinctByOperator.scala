package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator.BinaryOperator

/**
 * Binds `distinctBy` to its one overload, which takes an array and a function.
 */
object DistinctByOperator {
  val operator: (String, Seq[BinaryOperator]) = "distinctBy" -> Seq(ArrayDistinctOperator)
}
