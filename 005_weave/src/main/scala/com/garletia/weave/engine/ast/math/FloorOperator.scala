/*
 * Binds the name "floor" to its only implementation, numeric rounding down.
 */
package com.garletia.weave.engine.ast.math

import spire.implicits._

object FloorOperator {
  val operator: (String, Seq[FloorNumberOperator.type]) = ("floor", Seq(FloorNumberOperator))
}
