/*
 * Binds the name "abs" to its only implementation, numeric absolute value.
 */
package com.garletia.weave.engine.ast.math

object AbsOperator {
  val operator: (String, Seq[AbsNumberOperator.type]) = ("abs", Seq(AbsNumberOperator))
}
