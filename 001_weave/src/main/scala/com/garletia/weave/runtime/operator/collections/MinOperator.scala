/*
 * Pairs the operator name "min" with its single array implementation.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator._

object MinOperator {

  val operator: (String, Seq[UnaryOperator]) = ("min", Seq(ArrayMinOperator) )
}
