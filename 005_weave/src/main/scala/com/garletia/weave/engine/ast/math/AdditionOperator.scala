/*
 * Binds the "+" symbol to thirteen typed addition operators, given as a pair of the symbol and a
 * Seq.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.BinaryOperator

object AdditionOperator {
  /**
   * Period and array operators are listed in both operand orders so that either side of "+" may
   * hold them; numbers need only one entry.
   */
  val operator = ("+",Seq(NumberAdditionOperator, LocalDateAdditionPeriodOperator, PeriodAdditionLocalDateOperator, LocalDateTimeAdditionPeriodOperator,
    PeriodAdditionLocalDateTimeOperator, DateTimeAdditionPeriodOperator, PeriodAdditionDateTimeOperator,
    TimeAdditionPeriodOperator, PeriodAdditionTimeOperator, ArrayAdditionAnyOperator,
    AnyAdditionArrayOperator, LocalTimeAdditionPeriodOperator, PeriodAdditionLocalTimeOperator) : Seq[BinaryOperator])
}
