/*
 * Registers the name singularize with its single unary string implementation.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.UnaryOperator

object SingularizeOperator {
  val operator: (String, Seq[UnaryOperator]) = ("singularize", Seq(StringSingularizeOperator))
}
