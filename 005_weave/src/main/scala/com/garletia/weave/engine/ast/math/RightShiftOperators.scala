/*
 * Binds the ">>" symbol to its only implementation, shifting a date-time into another time zone.
 */
package com.garletia.weave.engine.ast.math

object RightShiftOperators {
  val operator: (String, Seq[DateTimeRightShiftOperator.type]) = (">>", Seq(DateTimeRightShiftOperator))
}
