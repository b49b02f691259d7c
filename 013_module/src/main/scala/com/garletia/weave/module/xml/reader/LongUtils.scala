package com.garletia.weave.module.xml.reader

import java.lang.Long.{compare, parseLong}

object LongUtils {

  def parseUnsignedLong(s: String, radix: Int): Long = {
    if (s == null) throw new NumberFormatException("null")
    val len = s.length
    if (len > 0) {
      val firstChar = s.charAt(0)
      if (firstChar == '-') throw new
          NumberFormatException(String.format("Illegal leading minus sign " + "on unsigned string %s.", s))
      else if (len <= 12 || radix == 10 && len <= 18)
        return parseLong(s, radix)
      // Example: "18446744073709551615" splits into 1844674407370955161 and 5. The result wraps to
      // -1, which read unsigned is 2^64-1.
      val first = parseLong(s.substring(0, len - 1), radix)
      val second = Character.digit(s.charAt(len - 1), radix)
      if (second < 0) throw new NumberFormatException("Bad digit at end of " + s)
      val result = first * radix + second.toLong
      // If the result is smaller than its own prefix when read unsigned, the value wrapped past
      // 2^64.
      if (compareUnsigned(result, first) < 0) throw new
          NumberFormatException(String.format("String value %s exceeds " + "range of unsigned long.", s))
      return result
    }
    // Only the empty string reaches this line.
    throw new NumberFormatException("For input string: \"" + s + "\"")
  }


  /**
    * Compares two {@code long} values numerically treating the values
    * as unsigned.
    *
    * @param x the first {@code long} to compare
    * @param y the second {@code long} to compare
    *
    * @return the value {@code 0} if {@code x == y}; a value less
    *         than {@code 0} if {@code x < y} as unsigned values; and
    *         a value greater than {@code 0} if {@code x > y} as
    *         unsigned values
    *
    */
  def compareUnsigned(x: Long, y: Long): Int = compare(x + Long.MinValue, y + Long.MinValue)

}
