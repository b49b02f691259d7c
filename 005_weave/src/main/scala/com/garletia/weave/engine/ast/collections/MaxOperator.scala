/*
 * Pairs the name "max" with its single implementation, the array maximum.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.UnaryOperator

object MaxOperator {

  val operator: (String, Seq[UnaryOperator]) = ("max", Seq(ArrayMaxOperator))

}
