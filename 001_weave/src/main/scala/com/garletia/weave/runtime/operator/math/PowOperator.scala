/*
 * Binds the operator name "pow" to the numeric power implementation.
 */
package com.garletia.weave.runtime.operator.math

object PowOperator {

  val operator = "pow" -> Seq(PowNumberOperator)
}
