/*
 * Binds the operator name "sqrt" to the numeric square-root implementation.
 */
package com.garletia.weave.runtime.operator.math

object SqrtOperator {

  val operator = "sqrt" -> Seq(SqrtNumberOperator)
}
