/*
 * Registers the "++" symbol with thirteen typed implementations, covering arrays, strings,
 * objects, and date, time and offset pairs.
 */
package com.garletia.weave.engine.ast.collections

object AppendOperator {
  /**
   * Each mixed date/time pair appears in both orders, and each implementation declares a fixed
   * left type L and right type R.
   */
  val operator = "++" -> Seq(ArrayAppendArrayOperator, StringAppendStringOperator, LocalDateAppendLocalTimeOperator, LocalTimeAppendLocalDateOperator, LocalDateAppendTimeOperator,
    TimeAppendLocalDateOperator, LocalDateAppendTimeZoneOperator, TimeZoneAppendLocalDateOperator, LocalDateTimeAppendTimeZoneOperator,
    TimeZoneAppendLocalDateTimeOperator, LocalTimeAppendTimeZoneOperator, TimeZoneValueAppendLocalTimeOperator, ObjectAppendObjectOperator)
}
