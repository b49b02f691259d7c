/*
 * Registers the array groupBy operator as the only implementation of "groupBy".
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object GroupByOperator {
  val operator: (String, Seq[BinaryOperator]) = ("groupBy", Seq(ArrayGroupByOperator))
}
