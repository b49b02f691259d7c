/*
 * Binds ">>" solely to the date-time right-shift implementation.
 */
package com.garletia.weave.runtime.operator.math

object RightShiftOperators {

  val operator = ">>" -> Seq(DateTimeRightShiftOperator)

}
