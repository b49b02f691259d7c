/*
 * Pairs the name "camelize" with its one string overload.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.UnaryOperator

object CamelizeOperator {
  val operator : (String, Seq[UnaryOperator]) = ("camelize", Seq(StringCamelizeOperator))
}
