/*
 * Pairs the name "capitalize" with its one string overload.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.UnaryOperator

object CapitalizeOperator {
  val operator : (String, Seq[UnaryOperator]) = ("capitalize", Seq(StringCapitalizeOperator))
}
