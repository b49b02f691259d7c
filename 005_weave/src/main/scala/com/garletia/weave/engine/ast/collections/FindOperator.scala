/*
 * Registers the array find operator as the only implementation of "find".
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object FindOperator {

  val operator: (String, Seq[BinaryOperator]) = ("find", Seq(ArrayFindOperator))
}
