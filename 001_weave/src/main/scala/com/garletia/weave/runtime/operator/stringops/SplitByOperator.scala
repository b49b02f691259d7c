/*
 * Binds splitBy to two overloads, a literal string separator or a regex.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.BinaryOperator

object SplitByOperator {
  val operator: (String, Seq[BinaryOperator]) = ("splitBy", Seq(StringSplitStringOperator, StringSplitRegexOperator))
}
