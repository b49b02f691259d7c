/*
 * Tests how values are coerced between strings, numbers, booleans, local dates and date-times,
 * with or without a schema that gives a format or a unit. It also tests how compareTo and
 * isSimilarTo coerce the right-hand value while equals does not, and which exception each rejected
 * input raises. Each case builds a coercion from a source value and an optional schema, then
 * checks the result of evaluate; the private helpers build those schemas.
 */
package com.garletia.weave.model.values.coercion

import com.garletia.weave.model.DefaultEvaluationContext
import com.garletia.weave.model.capabilities.UnknownLocationCapable
import com.garletia.weave.model.structure.schema.{DefaultSchema, Schema}
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers
import org.threeten.bp.{LocalDate, ZoneOffset, ZonedDateTime}
import spire.math.Number

class CoercionTest extends AnyFreeSpec with Matchers {

  /**
   * Picked up implicitly by every coerce, evaluate and compareTo call below.
   */
  implicit val ctx: DefaultEvaluationContext = DefaultEvaluationContext()

  /**
   * Wraps a schema whose format is f, for use as coerce's optional second argument; the format is
   * the pattern used to read or write text.
   */
  private def format(f: String): Option[Value[Schema]] = Some(SchemaValue(new DefaultSchema().withFormat(StringValue(f)), UnknownLocationCapable))

  /**
   * Like format, but sets the schema's unit, which selects the epoch unit when a date-time and a
   * number are converted.
   */
  private def unit(u: String): Option[Value[Schema]] = Some(SchemaValue(new DefaultSchema().withUnit(StringValue(u)), UnknownLocationCapable))

  /**
   * A fixed UTC instant, so the epoch comparisons below don't depend on the JVM's zone.
   */
  private val noon = ZonedDateTime.of(2020, 1, 1, 12, 0, 0, 0, ZoneOffset.UTC)

  "Coercion between strings, numbers, booleans and dates" - {
    "numbers and text, with and without a format" in {
      // With no schema, a decimal string is read as is and keeps its scale: "12.50" gives 12.50.
      NumberType.coerce(StringValue("12.50")).evaluate shouldBe Number(BigDecimal("12.50"))
      // The grouping pattern lets the comma through: "1,234.5" gives 1234.5.
      NumberType.coerce(StringValue("1,234.5"), format("#,##0.0")).evaluate shouldBe Number(BigDecimal("1234.5"))
      // The test expects the whole string to be rejected rather than read as its leading 12.
      an[exception.InvalidNumberException] should be thrownBy NumberType.coerce(StringValue("12abc"), format("#")).evaluate
      StringType.coerce(NumberValue(Number(3))).evaluate shouldBe "3"
      StringType.coerce(NumberValue(Number(BigDecimal("3.14159"))), format("0.00")).evaluate shouldBe "3.14"
    }
    "booleans read in any case and written as text" in {
      // Upper-case "TRUE" is still read as true.
      BooleanType.coerce(StringValue("TRUE")).evaluate shouldBe true
      StringType.coerce(BooleanValue(false)).evaluate shouldBe "false"
    }
    "dates and times, in ISO form or with a format" in {
      // A leap day in ISO form is accepted without a format.
      LocalDateType.coerce(StringValue("2020-02-29")).evaluate shouldBe LocalDate.of(2020, 2, 29)
      LocalDateType.coerce(StringValue("29/02/2020"), format("dd/MM/yyyy")).evaluate shouldBe LocalDate.of(2020, 2, 29)
      // A format on the target string type controls how the date is written, here as "20200229".
      StringType.coerce(LocalDateValue(LocalDate.of(2020, 2, 29)), format("yyyyMMdd")).evaluate shouldBe "20200229"
      DateTimeType.coerce(StringValue("2020-01-01T12:00:00Z")).evaluate shouldBe noon
      // With no format, a UTC date-time is written in ISO form ending in "Z".
      StringType.coerce(DateTimeValue(noon)).evaluate shouldBe "2020-01-01T12:00:00Z"
    }
    "date-times and numbers meet at the epoch, in seconds unless the unit says otherwise" in {
      NumberType.coerce(DateTimeValue(noon)).evaluate shouldBe Number(noon.toEpochSecond)
      // The "milliseconds" unit scales the epoch seconds by 1000.
      NumberType.coerce(DateTimeValue(noon), unit("milliseconds")).evaluate shouldBe Number(noon.toEpochSecond * 1000)
      // The number is read as epoch seconds, and the test expects the date-time to equal noon in
      // UTC.
      DateTimeType.coerce(NumberValue(Number(noon.toEpochSecond))).evaluate shouldBe noon
    }
  }

  "Comparison and equality across types" - {
    "the left value's type decides how the right one is compared" in {
      // The number on the left makes "9" a number, so 10 > 9.
      NumberValue(Number(10)).compareTo(StringValue("9")).toInt should be > 0
      // The string on the left makes 9 the text "9", so "10" sorts first because '1' comes before
      // '9'.
      StringValue("10").compareTo(NumberValue(Number(9))).toInt should be < 0
      // The string on the right is read as an ISO date before the two are compared.
      LocalDateValue(LocalDate.of(2020, 1, 2)).compareTo(StringValue("2020-01-01")).toInt should be > 0
    }
    "similar coerces the other side, equals wants the same type" in {
      NumberValue(Number(1)).isSimilarTo(StringValue("1")) shouldBe true
      NumberValue(Number(1)).equals(StringValue("1")) shouldBe false
      // "maybe" is no boolean, so similarity is false rather than an error.
      BooleanValue(true).isSimilarTo(StringValue("maybe")) shouldBe false
    }
  }

  "The error on a value that can't be taken" - {
    "text that is no number or boolean is quoted, and thrown when coercing, not later" in {
      // Without .evaluate, the exception comes from coerce itself; the message must match exactly,
      // including the spacing around "caused by :".
      the[exception.InvalidNumberException] thrownBy NumberType.coerce(StringValue("12a")) should have message
        """Cannot coerce a String to a Number, caused by :Cannot convert "12a" to a number"""
      an[exception.InvalidBooleanException] should be thrownBy BooleanType.coerce(StringValue("yes"))
      // Text that is no date raises the general unsupported-coercion exception rather than one
      // specific to dates.
      an[exception.UnsupportedTypeCoercionException] should be thrownBy LocalDateType.coerce(StringValue("not a date"))
    }
    "a type with no conversion names both types" in {
      // With no conversion from Object, the message names both the source type and the target
      // type.
      the[exception.UnsupportedTypeCoercionException] thrownBy NumberType.coerce(ObjectValue.empty) should have message "Cannot coerce a Object to a Number"
    }
    "an unknown unit" in {
      // Only known unit names are accepted; "weeks" raises InvalidUnitException.
      an[exception.InvalidUnitException] should be thrownBy NumberType.coerce(DateTimeValue(noon), unit("weeks"))
    }
    "values without an order can't be compared" in {
      // Two empty objects still can't be compared, because objects have no order.
      an[UnableToCompareException] should be thrownBy ObjectValue.empty.compareTo(ObjectValue.empty)
    }
  }
}
