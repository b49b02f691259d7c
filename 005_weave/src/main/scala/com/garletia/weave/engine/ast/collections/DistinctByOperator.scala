/*
 * Binds the name distinctBy to ArrayDistinctOperator, its only overload.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object DistinctByOperator {
  val operator: (String, Seq[BinaryOperator]) = ("distinctBy", Seq(ArrayDistinctOperator))
}
