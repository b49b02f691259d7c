/*
 * Pairs "matches" with one operator testing a string against a regex.
 */
package com.garletia.weave.runtime.operator.stringops

private[stringops] object MatchesOperator {

  val operator = "matches" -> Seq(StringMatchesOperator)
}
