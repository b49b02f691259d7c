/*
 * Binds the name reduce to its single array variant.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object ReduceOperator {

  val operator:(String, Seq[BinaryOperator]) = ("reduce", Seq(ArrayReduceOperator))

}
