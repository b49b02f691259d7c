/*
 * Binds the name contains to three implementations: array membership, substring search, and regex
 * search.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object ContainsOperator {

  val operator: (String, Seq[BinaryOperator]) = "contains" ->
    Seq(
      ArrayContainsOperator,
      StringStringContainsOperator,
      StringRegexContainsOperator
    )
}
