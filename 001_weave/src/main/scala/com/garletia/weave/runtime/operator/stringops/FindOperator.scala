/*
 * Pairs "find" with a regex-based and a string-based implementation.
 */
package com.garletia.weave.runtime.operator.stringops

private[stringops] object FindOperator {

  val operator = "find" -> Seq(StringFindRegexOperator, StringFindStringOperator)
}
