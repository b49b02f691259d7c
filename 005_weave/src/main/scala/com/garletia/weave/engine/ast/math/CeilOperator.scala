/*
 * Binds the name "ceil" to its only implementation, numeric rounding up.
 */
package com.garletia.weave.engine.ast.math

object CeilOperator {
  val operator: (String, Seq[CeilNumberOperator.type]) = ("ceil", Seq(CeilNumberOperator))
}
