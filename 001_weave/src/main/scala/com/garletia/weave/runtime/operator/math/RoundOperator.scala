/*
 * Binds the operator name "round" to the numeric rounding implementation.
 */
package com.garletia.weave.runtime.operator.math

object RoundOperator {

  val operator = "round" -> Seq(RoundNumberOperator)
}
