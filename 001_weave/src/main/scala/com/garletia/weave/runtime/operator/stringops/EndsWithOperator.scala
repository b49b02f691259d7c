/*
 * Pairs the name "endsWith" with its one string-suffix overload.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.BinaryOperator

object EndsWithOperator {
  val operator : (String, Seq[BinaryOperator]) = ("endsWith", Seq(StringEndsWithOperator))
}
