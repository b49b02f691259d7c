/*
 * Registers the overloads of the "-" symbol. The tuple pairs the symbol with operator objects
 * whose L and R types describe which operand kinds each one accepts.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.BinaryOperator

object SubtractionOperator {
  /**
   * Each temporal kind appears three times: value minus period, period minus value, and value
   * minus value. ArraySubtractionOperator accepts any right operand, because its R is AnyType.
   */
  val operator:(String, Seq[BinaryOperator]) = (
    "-",
    Seq(
      NumberSubtractionNumberOperator,
      ArraySubtractionOperator,
      ObjectSubtractionKeyOperator,

      LocalDateSubtractionPeriodOperator,
      PeriodSubtractionLocalDateOperator,
      LocalDateSubtractLocalDateOperator,
      LocalDateTimeSubtractionPeriodOperator,
      PeriodSubtractionLocalDateTimeOperator,
      LocalDateTimeSubtractLocalDateTimeOperator,
      DateTimeSubtractionPeriodOperator,
      PeriodSubtractionDateTimeOperator,
      DateTimeSubtractDateTimeOperator,
      TimeSubtractionPeriodOperator,
      PeriodSubtractionTimeOperator,
      TimeSubtractTimeOperator,
      LocalTimeSubtractionPeriodOperator,
      PeriodSubtractionLocalTimeOperator,
      LocalTimeSubtractLocalTimeOperator
  ))
}
