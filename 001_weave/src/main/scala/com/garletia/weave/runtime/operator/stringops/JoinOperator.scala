/*
 * Pairs the name "joinBy" with its one array overload.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.BinaryOperator

object JoinOperator {
  val operator : (String, Seq[BinaryOperator]) = ("joinBy", Seq(ArrayJoinOperator))
}
