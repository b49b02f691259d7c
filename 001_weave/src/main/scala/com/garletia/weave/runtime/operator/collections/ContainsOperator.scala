package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator.BinaryOperator

/**
 * Binds the name `contains` to its array, string-substring and string-regex overloads.
 */
object ContainsOperator {
  val operator: (String, Seq[BinaryOperator]) = "contains" -> Seq(ArrayContainsOperator,
    StringStringContainsOperator,
    StringRegexContainsOperator)
}
