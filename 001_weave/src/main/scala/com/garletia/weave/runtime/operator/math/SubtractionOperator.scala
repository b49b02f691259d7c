/*
 * Binds "-" to eighteen binary implementations: numbers, removing a key from an object, arrays,
 * and period or difference arithmetic on dates, date-times, times and their local forms.
 */
package com.garletia.weave.runtime.operator.math

object SubtractionOperator {

  /**
   * Each temporal kind has three variants: value minus period, period minus value, and value minus
   * value.
   */
  val operator = "-" -> Seq(NumberSubtractionNumberOperator, ObjectSubtractionKeyOperator, ArraySubtractionOperator, LocalDateSubtractionPeriodOperator,
    PeriodSubtractionLocalDateOperator, LocalDateSubtractLocalDateOperator, LocalDateTimeSubtractionPeriodOperator,
    PeriodSubtractionLocalDateTimeOperator, LocalDateTimeSubtractLocalDateTimeOperator,
    DateTimeSubtractionPeriodOperator, PeriodSubtractionDateTimeOperator, DateTimeSubtractDateTimeOperator,
    TimeSubtractionPeriodOperator, PeriodSubtractionTimeOperator, TimeSubtractTimeOperator,
    LocalTimeSubtractionPeriodOperator, PeriodSubtractionLocalTimeOperator, LocalTimeSubtractLocalTimeOperator)
}
