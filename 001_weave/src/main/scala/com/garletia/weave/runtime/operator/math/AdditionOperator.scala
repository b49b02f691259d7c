/*
 * Registers the overloads of the binary "+" operator under one name.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.runtime.operator.BinaryOperator

object AdditionOperator {
  /**
   * Thirteen candidates share this name, and each one declares its own left and right operand
   * types.
   */
  val operator : (String, Seq[BinaryOperator]) = ("+", Seq(NumberAdditionOperator, LocalDateAdditionPeriodOperator, PeriodAdditionLocalDateOperator, LocalDateTimeAdditionPeriodOperator, PeriodAdditionLocalDateTimeOperator, DateTimeAdditionPeriodOperator, TimeAdditionPeriodOperator, PeriodAdditionDateTimeOperator, PeriodAdditionTimeOperator, ArrayAdditionAnyOperator, AnyAdditionArrayOperator, LocalTimeAdditionPeriodOperator, PeriodAdditionLocalTimeOperator ))
}
