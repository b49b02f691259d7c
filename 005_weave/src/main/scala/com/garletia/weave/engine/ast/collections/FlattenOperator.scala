/*
 * Registers the array flatten operator as the only implementation of "flatten".
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.UnaryOperator

object FlattenOperator {
  val operator: (String, Seq[UnaryOperator]) = ("flatten", Seq(ArrayFlattenOperator))
}
