/*
 * Pairs the operator name "map" with its single array-and-function implementation.
 */
package com.garletia.weave.runtime.operator.collections

object MapOperator {

  val operator = ("map", Seq(ArrayMapOperator))
}
