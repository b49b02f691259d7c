/*
 * Tests NumberUtils.fromString, which returns a ParsingResult made of an optional Number and a
 * result type. It covers whole numbers that fit in a Long, decimals, a whole number one past the
 * Long range, and text that is no number.
 */
package com.garletia.weave.model.values.coercion

import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers
import spire.math.Number

class NumberUtilsTest extends AnyFreeSpec with Matchers {

  import NumberUtils._

  "fromString reads a string the way number coercion needs it" - {
    "whole numbers, down to Long.MIN_VALUE, and decimals" in {
      // A whole number inside the Long range comes back as a Long-based Number with the OK result.
      fromString("42") shouldBe ParsingResult(Some(Number(42L)), OK)
      // The lowest Long has no positive counterpart in Long, so reading it is an edge case.
      fromString("-9223372036854775808") shouldBe ParsingResult(Some(Number(Long.MinValue)), OK)
      fromString("1.5").number.get shouldBe Number(BigDecimal("1.5"))
    }
    "a whole number past Long falls back to a big decimal" in {
      // One more than Long.MaxValue doesn't fit a Long, so it comes back as a BigDecimal-based
      // Number.
      fromString("9223372036854775808").number.get shouldBe Number(BigDecimal("9223372036854775808"))
    }
    "text that is no number is invalid data" in {
      fromString("12a").resultType shouldBe INVALID_DATA
      // A lone minus sign has no digits and is rejected as invalid data.
      fromString("-").resultType shouldBe INVALID_DATA
    }
  }
}
