/*
 * Registers "filter" with ArrayFilterOperator as its only candidate.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator.BinaryOperator

object FilterOperator {

  val operator: (String, Seq[BinaryOperator]) = "filter" -> Seq(ArrayFilterOperator)
}
