/*
 * Maps the "pow" name to its single number exponentiation implementation.
 */
package com.garletia.weave.engine.ast.math

object PowOperator {

  val operator = "pow" -> Seq(PowNumberOperator)
}
