/*
 * Pairs the operator name "ordinalize" with its only overload, the number version.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.UnaryOperator

object OrdinalizeOperator {

  val operator : (String, Seq[UnaryOperator]) =("ordinalize", Seq(NumberOrdinalizeOperator))

}
