/*
 * Binds the "/" symbol to its only implementation, number division.
 */
package com.garletia.weave.runtime.operator.math

object DivisionOperator {
  val operator: (String, Seq[NumberDivisionOperator.type]) = ("/", Seq(NumberDivisionOperator))
}
