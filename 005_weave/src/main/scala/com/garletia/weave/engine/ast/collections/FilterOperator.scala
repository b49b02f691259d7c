/*
 * Binds the name filter to ArrayFilterOperator, its only overload.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object FilterOperator {
  val operator: (String, Seq[BinaryOperator]) = ("filter", Seq(ArrayFilterOperator))
}
