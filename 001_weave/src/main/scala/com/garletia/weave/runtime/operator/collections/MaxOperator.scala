/*
 * Pairs the operator name "max" with its single array implementation.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator._

object MaxOperator {

  val operator: (String, Seq[UnaryOperator]) = ("max", Seq(ArrayMaxOperator) )
}
