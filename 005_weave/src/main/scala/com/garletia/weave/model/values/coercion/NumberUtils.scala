/*
 * Parses a numeric string into a spire Number using the narrowest type that fits. Strings
 * containing a dot go straight to BigDecimal. Strings longer than 20 characters try BigInt, then
 * BigDecimal. Shorter ones try the hand-written Long parser first and fall back the same way on
 * overflow or bad characters. Each result pairs an optional number with a status code: OK,
 * OVERFLOW or INVALID_DATA.
 */
package com.garletia.weave.model.values.coercion

import spire.math.Number

object NumberUtils {

  def fromString(strNumber: String): ParsingResult = {
    if (strNumber.contains(".")) {
      parseBigDecimal(strNumber)
    } else {
      strNumber.length > 20 match {
        case true => parseBigNumber(strNumber)
        case false =>
          val result1 = parseLong(strNumber)
          result1.resultType == OK match {
            case true => result1
            case false => parseBigNumber(strNumber)
          }
      }
    }
  }

  private def parseBigNumber(strNumber: String) = {
    val result = parseBigInteger(strNumber)
    if (result.resultType == OK) {
      result
    } else {
      parseBigDecimal(strNumber)
    }
  }

  private def parseLong(strNumber: String): ParsingResult = {
    var num: Long = 0l
    // Digits are built up as a negative value so that Long.MIN_VALUE, whose magnitude exceeds
    // MAX_VALUE, stays reachable. Here sign -1 means positive input and flips the result at the
    // end: "123" builds -1, -12, -123 and returns 123.
    var sign = -1
    val len = strNumber.length()
    if (len == 0) {
      return ParsingResult(None, INVALID_DATA)
    }
    val ch = strNumber.charAt(0)
    if (ch == '-') {
      if (len == 1) {
        return ParsingResult(None, INVALID_DATA)
      }
      sign = 1
    }
    else {
      val d = ch - '0'
      if (d < 0 || d > 9) {
        return ParsingResult(None, INVALID_DATA)
      }
      num = -d
    }
    val max: Long = if (sign == -1) -java.lang.Long.MAX_VALUE else java.lang.Long.MIN_VALUE
    val multmax = max / 10
    var i = 1
    while (i < len) {
      val d = strNumber.charAt(i) - '0'
      if (d < 0 || d > 9) {
        return ParsingResult(None, INVALID_DATA)
      }
      // This is checked before multiplying so that num * 10 itself cannot wrap; the later check
      // guards the subtraction of d.
      if (num < multmax) {
        return ParsingResult(None, OVERFLOW)
      }
      num *= 10

      if (num < max + d) {
        return ParsingResult(None, OVERFLOW)
      }
      num -= d
      i += 1
    }
    ParsingResult(Some(Number(sign * num)), OK)
  }

  private def parseBigInteger(strNumber: String): ParsingResult = {
    try {
      ParsingResult(Some(Number(BigInt(strNumber))), OK)
    } catch {
      case _: Exception => ParsingResult(None, INVALID_DATA)
    }
  }

  private def parseBigDecimal(strNumber: String): ParsingResult = {
    try {
      ParsingResult(Some(Number(BigDecimal(strNumber))), OK)
    } catch {
      case _: Exception => ParsingResult(None, INVALID_DATA)
    }
  }

  val OK = 0
  val OVERFLOW = 1
  val INVALID_DATA = 2

  case class ParsingResult(number: Option[Number], resultType: Int)

}
