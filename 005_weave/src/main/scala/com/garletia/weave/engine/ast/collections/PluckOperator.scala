/*
 * Registers PluckObjectOperator under the operator name pluck.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object PluckOperator {
  val operator: (String, Seq[BinaryOperator]) = ("pluck", Seq(PluckObjectOperator))
}
