/*
 * Binds the symbol ++ to its thirteen BinaryOperator implementations, each of which declares
 * through L and R the left and right operand types it accepts.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator.BinaryOperator

object AppendOperator {

  /**
   * Arrays, strings and objects share this symbol with the date and time pairings, and each
   * date/time pairing appears in both operand orders.
   */
  val operator: (String, Seq[BinaryOperator]) = "++" ->
    Seq(ArrayAppendArrayOperator,
      StringAppendStringOperator,
      LocalDateAppendLocalTimeOperator,
      LocalTimeAppendLocalDateOperator,
      LocalDateAppendTimeOperator,
      TimeAppendLocalDateOperator,
      LocalDateAppendTimeZoneOperator,
      TimeZoneAppendLocalDateOperator,
      LocalDateTimeAppendTimeZoneOperator,
      TimeZoneAppendLocalDateTimeOperator,
      LocalTimeAppendTimeZoneOperator,
      TimeZoneValueAppendLocalTimeOperator,
      ObjectAppendObjectOperator)
}
