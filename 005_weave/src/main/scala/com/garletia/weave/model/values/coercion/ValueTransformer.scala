/*
 * Converts any runtime value into a value of a chosen target class, with one implicit transformer
 * per target found through `to` by the type the caller expects. Each transformer hands back the
 * input unchanged when it is already the target class and no schema is given. Otherwise it
 * branches on the input's weave type, converts or rewraps the data, and attaches a schema chosen
 * by `kept` or by the same rule written inline. Shared helpers build the failure, read the
 * schema's format and unit, and read or write date and time text. Private wrapper classes at the
 * end let arrays and objects carry a new schema without being copied, and let an attribute act as
 * an element that knows its key.
 */
package com.garletia.weave.model.values.coercion

import java.net.URI
import java.text.{DecimalFormat, ParseException, ParsePosition}

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, KeyCapable}
import com.garletia.weave.model.structure._
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.traits.Trait
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import com.garletia.weave.parser.location.LocationCapable
import org.threeten.bp._
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.{TemporalAccessor, TemporalAmount}
import spire.math.Number

import scala.util.control.NonFatal
import scala.util.matching.Regex

/**
 * Turns a value of any type into a value of the type T, or fails with an
 * UnsupportedTypeCoercionException (InvalidNumberException, InvalidBooleanException for text that
 * is no number or boolean). The work is done when called, so a value that can't be taken fails
 * here and not later on evaluation. The schema is the target's: its format drives the conversion
 * and the result carries it.
 */
trait ValueTransformer[T] {
  /**
   * locationCapable is where failures are reported and the location a newly built result carries;
   * wrapped arrays and objects keep the source value's location instead.
   */
  def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): T
}

/**
 * Implicit objects in this companion are in the implicit scope of ValueTransformer[T], so `to`
 * finds them without any import at the call site.
 */
object ValueTransformer {

  /**
   * T is taken from the type the caller expects, so `val s: StringValue = to(v, None, v)` uses the
   * StringValueTransformer.
   */
  def to[T](value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit transformer: ValueTransformer[T], ctx: EvaluationContext): T = {
    // Does no work of its own; all checks and failures come from the chosen transformer.
    transformer.transform(value, schema, locationCapable)
  }

  /**
   * Builds the exception without throwing it, so callers write `throw unsupported(...)`; the
   * reported source type is the value's own weave type, not the target.
   */
  private def unsupported(value: Value[_], to: Type, locationCapable: LocationCapable, cause: Option[String] = None)(implicit ctx: EvaluationContext) =
    new exception.UnsupportedTypeCoercionException(locationCapable.location(), value.valueType, to, cause)

  /**
   * The subtype check is the weave Type's own method taking a Type argument, not the JVM cast
   * test, so a subtype of t also counts.
   */
  private def is(value: Value[_], t: Type)(implicit ctx: EvaluationContext): Boolean = value.valueType.isInstanceOf(t)

  /**
   * A value that already has the type keeps its own schema unless the target gives one; a converted
   * value carries only the target's.
   */
  private def kept(value: Value[_], t: Type, schema: Option[Value[Schema]])(implicit ctx: EvaluationContext): Option[Value[Schema]] =
    // For example a StringValue with schema S turned into a string with no target schema keeps S,
    // while a number turned into a string with no target schema carries none.
    if (is(value, t)) schema.orElse(value.schema) else schema

  /**
   * Evaluates the schema value on every call, so each use in one conversion reads it again.
   */
  private def format(schema: Option[Value[Schema]])(implicit ctx: EvaluationContext): Option[String] = schema.flatMap(_.evaluate.format)

  /**
   * Seconds since the epoch unless the schema's unit says milliseconds.
   */
  private def unit(schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Long =
    // The result is a factor in milliseconds: 1000 when there is no unit or the unit is seconds, 1
    // for milliseconds. Any other unit fails with InvalidUnitException, though only the number and
    // date-time conversions ask for it.
    schema.flatMap(_.evaluate.unit) match {
      case None | Some("seconds") => 1000L
      case Some("milliseconds") => 1L
      case Some(other) => throw new exception.InvalidUnitException(locationCapable.location(), other)
    }

  /**
   * A date or time of the target type as it is, or a string read with the schema's format or the
   * ISO ones; anything else fails.
   */
  private def temporal[A](value: Value[_], to: Type, schema: Option[Value[Schema]], locationCapable: LocationCapable, iso: DateTimeFormatter*)(read: (String, DateTimeFormatter) => A)(implicit ctx: EvaluationContext): A =
    // The target-type check comes first, so a value that is both a date type and a string subtype
    // is cast, not parsed.
    value.valueType match {
      // The cast relies on the weave type matching the JVM class A the caller chose; no parsing or
      // schema is applied here.
      case t if t.isInstanceOf(to) => value.evaluate.asInstanceOf[A]
      // Any string subtype goes through parse; other types such as numbers are refused for the
      // local date and time targets.
      case t if t.isInstanceOf(StringType) => parse(value, to, schema, locationCapable, iso: _*)(read)
      case _ => throw unsupported(value, to, locationCapable)
    }

  /**
   * Reads text as a date or time with the schema's format, else with the given ISO formatters, tried
   * in order. Text none of them reads fails as a String that can't become `to`.
   */
  private def parse[A](value: Value[_], to: Type, schema: Option[Value[Schema]], locationCapable: LocationCapable, iso: DateTimeFormatter*)(read: (String, DateTimeFormatter) => A)(implicit ctx: EvaluationContext): A = {
    // Every formatter reads the same text, so it is evaluated once.
    val str = value.evaluate.asInstanceOf[String]
    // A schema format replaces the ISO list rather than being tried before it, so with a schema
    // only that one pattern is tried.
    val formatters = format(schema).map(f => Seq(DateTimeFormatter.ofPattern(f))).getOrElse(iso)
    var result: Option[A] = None
    var error: Option[String] = None
    // Formatters after the first success are still visited but skipped by the isEmpty check, so
    // the first formatter that reads the text wins.
    formatters.foreach { formatter =>
      if (result.isEmpty) {
        try {
          result = Some(read(str, formatter))
        } catch {
          // Only the first failure's message is kept; with a schema that is the pattern's message,
          // without one it is the first ISO formatter's. A null message becomes None.
          case NonFatal(e) => error = error.orElse(Option(e.getMessage))
        }
      }
    }
    // The reported source type is StringType, not the value's own subtype, and the cause is the
    // kept message.
    result.getOrElse(throw new exception.UnsupportedTypeCoercionException(locationCapable.location(), StringType, to, error))
  }

  /**
   * Writes a date or time with the schema's format, else in ISO form.
   */
  private def print(temporal: TemporalAccessor, iso: DateTimeFormatter, schema: Option[Value[Schema]])(implicit ctx: EvaluationContext): String = {
    // The schema's pattern replaces the ISO formatter; a pattern that can't print the value's
    // fields fails out of DateTimeFormatter itself.
    format(schema).map(DateTimeFormatter.ofPattern).getOrElse(iso).format(temporal)
  }

  /**
   * Writes every weave type it knows as text; ranges, keys and types lose information on the way,
   * as the cases below show.
   */
  implicit object StringValueTransformer extends ValueTransformer[StringValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): StringValue = {
      value match {
        // A string with a target schema is rebuilt so the result carries that schema.
        case sv: StringValue if schema.isEmpty => sv
        case _ =>
          // Evaluated once and reused by whichever branch matches; the branches are tried in
          // order, so the first matching weave type decides.
          val v = value.evaluate
          val str: String = value.valueType match {
            case t if t.isInstanceOf(StringType) => v.asInstanceOf[String]
            case t if t.isInstanceOf(NumberType) =>
              val n = v.asInstanceOf[Number]
              // The schema format is a DecimalFormat pattern applied to the exact BigDecimal, so
              // pattern "#,##0.00" on 1234.5 gives "1,234.50"; without a schema spire's own text
              // form is used.
              format(schema).map(f => new DecimalFormat(f).format(n.toBigDecimal.bigDecimal)).getOrElse(n.toString)
            case t if t.isInstanceOf(BooleanType) => v.toString
            // Each date or time type prints in its ISO form unless the schema gives a pattern,
            // which print applies instead.
            case t if t.isInstanceOf(DateTimeType) => print(v.asInstanceOf[ZonedDateTime], DateTimeFormatter.ISO_ZONED_DATE_TIME, schema)
            case t if t.isInstanceOf(LocalDateTimeType) => print(v.asInstanceOf[LocalDateTime], DateTimeFormatter.ISO_LOCAL_DATE_TIME, schema)
            case t if t.isInstanceOf(LocalTimeType) => print(v.asInstanceOf[LocalTime], DateTimeFormatter.ISO_LOCAL_TIME, schema)
            case t if t.isInstanceOf(LocalDateType) => print(v.asInstanceOf[LocalDate], DateTimeFormatter.ISO_LOCAL_DATE, schema)
            case t if t.isInstanceOf(TimeType) => print(v.asInstanceOf[OffsetTime], DateTimeFormatter.ISO_TIME, schema)
            // ISO-8601 text, such as "P1D" or "PT1H"
            case t if t.isInstanceOf(PeriodType) => v.asInstanceOf[TemporalAmount].toString
            // The offset's own text, such as "Z" or "+02:00"; no schema format is applied.
            case t if t.isInstanceOf(TimeZoneType) => v.asInstanceOf[ZoneOffset].toString
            // No separator, so a range of 1 to 3 gives "123".
            case t if t.isInstanceOf(RangeType) => v.asInstanceOf[Range].mkString
            case t if t.isInstanceOf(UriType) => v.asInstanceOf[URI].toString
            // Decodes with the platform default charset, as getBytes in the binary coercion
            // encodes with.
            case t if t.isInstanceOf(BinaryType) => new String(v.asInstanceOf[Array[Byte]])
            // Only the name part of the QualifiedName is written; the second part of the name is
            // dropped.
            case t if t.isInstanceOf(KeyType) || t.isInstanceOf(NameType) => v.asInstanceOf[QualifiedName].name
            case t if t.isInstanceOf(TypeType) => v.asInstanceOf[Type].name
            case t if t.isInstanceOf(RegexType) => v.asInstanceOf[Regex].regex
            // Arrays, objects, functions and any type not listed above have no string form and
            // fail.
            case _ => throw unsupported(value, StringType, locationCapable)
          }
          // The result's location is the caller's, not the source value's.
          StringValue(str, locationCapable, kept(value, StringType, schema))
      }
    }
  }

  /**
   * Accepts numbers, numeric text and date-times; any other type fails.
   */
  implicit object NumberValueTransformer extends ValueTransformer[NumberValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NumberValue = {
      value match {
        case nv: NumberValue if schema.isEmpty => nv
        case _ =>
          val number: Number = value.valueType match {
            // A NumberValue with a target schema or a value of number type in another class lands
            // here and keeps its number unchanged.
            case t if t.isInstanceOf(NumberType) => value.evaluate.asInstanceOf[Number]
            case t if t.isInstanceOf(StringType) => parseNumber(value.evaluate.asInstanceOf[String], schema, locationCapable)
            // Date-times become the time since the epoch, in the unit of the schema.
            case t if t.isInstanceOf(DateTimeType) =>
              // The instant in milliseconds since the epoch; the zone only affects this through
              // the instant it names.
              val millis = value.evaluate.asInstanceOf[ZonedDateTime].toInstant.toEpochMilli
              // Long division truncates: 1500999 milliseconds with the default seconds unit gives
              // 1500, the fraction dropped.
              Number(millis / unit(schema, locationCapable))
            case _ => throw unsupported(value, NumberType, locationCapable)
          }
          // kept gives the source schema only when the source was already a number, so a parsed
          // string carries just the target's schema.
          NumberValue(number, locationCapable, kept(value, NumberType, schema))
      }
    }

    /**
     * Reads text as a number, with the schema's DecimalFormat pattern when there is one, else with
     * NumberUtils.
     */
    private def parseNumber(str: String, schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Number = {
      format(schema) match {
        case Some(f) =>
          // The schema format is taken as a DecimalFormat pattern, the same reading the string
          // conversion uses to write numbers.
          val formatter = new DecimalFormat(f)
          // Parse returns BigDecimal for ordinary input, keeping digits a Double would round.
          formatter.setParseBigDecimal(true)
          try {
            val position = new ParsePosition(0)
            // The position form of parse reports failure by returning null and leaves the index
            // where reading stopped, instead of throwing.
            val parsed = formatter.parse(str, position)
            // The whole text must be consumed: with pattern "0.00", "12abc" stops at index 2 of 5
            // and fails, where plain parse would give 12.
            if (parsed == null || position.getIndex != str.length) throw new ParseException(str, position.getIndex)
            // BigDecimal results keep every digit; any other Number is rebuilt from its text form.
            parsed match {
              case b: java.math.BigDecimal => Number(scala.math.BigDecimal(b))
              case other => Number(other.toString)
            }
          } catch {
            // The thrown null-or-partial case and any parse error both surface as
            // InvalidNumberException with the original text.
            case _: ParseException => throw new exception.InvalidNumberException(locationCapable.location(), str)
          }
        case None =>
          // Empty text is ruled invalid here, before NumberUtils is called.
          val result = if (str.isEmpty) NumberUtils.ParsingResult(None, NumberUtils.INVALID_DATA) else NumberUtils.fromString(str)
          // The result's number is taken when present, otherwise the text fails as
          // InvalidNumberException.
          result.number.getOrElse(throw new exception.InvalidNumberException(locationCapable.location(), str))
      }
    }
  }

  /**
   * Accepts booleans and text; numbers, such as 1 or 0, fail.
   */
  implicit object BooleanValueTransformer extends ValueTransformer[BooleanValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): BooleanValue = {
      value match {
        case bv: BooleanValue if schema.isEmpty => bv
        case _ =>
          val result: Boolean = value.valueType match {
            case t if t.isInstanceOf(BooleanType) => value.evaluate.asInstanceOf[Boolean]
            case t if t.isInstanceOf(StringType) =>
              // Case is ignored but nothing is trimmed, so "TRUE" is true while " true" and "yes"
              // fail with InvalidBooleanException.
              value.evaluate.asInstanceOf[String] match {
                case str if str.equalsIgnoreCase("true") => true
                case str if str.equalsIgnoreCase("false") => false
                case str => throw new exception.InvalidBooleanException(locationCapable.location(), str)
              }
            case _ => throw unsupported(value, BooleanType, locationCapable)
          }
          BooleanValue(result, locationCapable, kept(value, BooleanType, schema))
      }
    }
  }

  /**
   * Accepts date-times, text and numbers; other date and time types, such as local dates, are
   * refused.
   */
  implicit object DateTimeValueTransformer extends ValueTransformer[DateTimeValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): DateTimeValue = {
      value match {
        case dv: DateTimeValue if schema.isEmpty => dv
        case _ =>
          val result: ZonedDateTime = value.valueType match {
            case t if t.isInstanceOf(DateTimeType) => value.evaluate.asInstanceOf[ZonedDateTime]
            case t if t.isInstanceOf(StringType) =>
              // The zoned ISO form is tried before DateFormats' no-separators form; a schema
              // format replaces both.
              parse(value, DateTimeType, schema, locationCapable, DateTimeFormatter.ISO_ZONED_DATE_TIME, DateFormats.ISO_ZONED_DATE_TIME_NO_SEPARATORS)(ZonedDateTime.parse)
            // Numbers are the time since the epoch, in the unit of the schema, read in UTC.
            case t if t.isInstanceOf(NumberType) =>
              // The factor turns the number into milliseconds: 1500 with the default seconds unit
              // gives 1500000. toLong is applied before the multiply.
              val millis = value.evaluate.asInstanceOf[Number].toLong * unit(schema, locationCapable)
              // UTC is fixed here; the schema has no say over the zone of the result.
              ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC)
            case _ => throw unsupported(value, DateTimeType, locationCapable)
          }
          DateTimeValue(result, locationCapable, kept(value, DateTimeType, schema))
      }
    }
  }

  /**
   * The same shape as the other local date and time transformers: a shortcut when unchanged, else
   * temporal with the target's ISO formatter list.
   */
  implicit object LocalDateTimeValueTransformer extends ValueTransformer[LocalDateTimeValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): LocalDateTimeValue = {
      value match {
        case v: LocalDateTimeValue if schema.isEmpty => v
        case _ =>
          // Only the ISO local date-time form is tried when no schema format is given.
          val result: LocalDateTime = temporal(value, LocalDateTimeType, schema, locationCapable, DateTimeFormatter.ISO_LOCAL_DATE_TIME)(LocalDateTime.parse)
          LocalDateTimeValue(result, locationCapable, kept(value, LocalDateTimeType, schema))
      }
    }
  }

  implicit object LocalDateValueTransformer extends ValueTransformer[LocalDateValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): LocalDateValue = {
      value match {
        case v: LocalDateValue if schema.isEmpty => v
        case _ =>
          // ISO calendar, week-based and ordinal date forms are tried in that order, and the first
          // that reads the text is used.
          val result: LocalDate = temporal(value, LocalDateType, schema, locationCapable, DateTimeFormatter.ISO_LOCAL_DATE, DateTimeFormatter.ISO_WEEK_DATE, DateTimeFormatter.ISO_ORDINAL_DATE)(LocalDate.parse)
          LocalDateValue(result, locationCapable, kept(value, LocalDateType, schema))
      }
    }
  }

  implicit object LocalTimeValueTransformer extends ValueTransformer[LocalTimeValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): LocalTimeValue = {
      value match {
        case v: LocalTimeValue if schema.isEmpty => v
        case _ =>
          // A zoned date-time is not a local time, so it is refused rather than cut down.
          val result: LocalTime = temporal(value, LocalTimeType, schema, locationCapable, DateTimeFormatter.ISO_LOCAL_TIME)(LocalTime.parse)
          LocalTimeValue(result, locationCapable, kept(value, LocalTimeType, schema))
      }
    }
  }

  implicit object TimeValueTransformer extends ValueTransformer[TimeValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): TimeValue = {
      value match {
        case v: TimeValue if schema.isEmpty => v
        case _ =>
          // The ISO offset time form requires an offset, so text with no offset fails without a
          // schema pattern.
          val result: OffsetTime = temporal(value, TimeType, schema, locationCapable, DateTimeFormatter.ISO_OFFSET_TIME)(OffsetTime.parse)
          TimeValue(result, locationCapable, kept(value, TimeType, schema))
      }
    }
  }

  /**
   * Accepts periods and ISO period text; numbers fail.
   */
  implicit object PeriodValueTransformer extends ValueTransformer[PeriodValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): PeriodValue = {
      value match {
        case v: PeriodValue if schema.isEmpty => v
        // A value of period type in another class is rewrapped, keeping its own schema when no
        // target schema is given.
        case _ if is(value, PeriodType) => PeriodValue(value.evaluate.asInstanceOf[TemporalAmount], locationCapable, schema.orElse(value.schema))
        case _ if is(value, StringType) =>
          // A time part ('T') makes a Duration, otherwise a date based Period.
          try {
            // The text factory on PeriodValue does the reading; a DateTimeException from it is
            // reported as a String that can't become a Period.
            PeriodValue(value.evaluate.asInstanceOf[String], locationCapable, schema)
          } catch {
            case e: DateTimeException => throw new exception.UnsupportedTypeCoercionException(locationCapable.location(), StringType, PeriodType, Option(e.getMessage))
          }
        case _ => throw unsupported(value, PeriodType, locationCapable)
      }
    }
  }

  /**
   * Accepts offsets and text; any non-fatal failure while reading the text is reported with its
   * message as the cause.
   */
  implicit object TimeZoneValueTransformer extends ValueTransformer[TimeZoneValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): TimeZoneValue = {
      value match {
        case v: TimeZoneValue if schema.isEmpty => v
        case _ if is(value, TimeZoneType) => TimeZoneValue(value.evaluate.asInstanceOf[ZoneOffset], locationCapable, schema.orElse(value.schema))
        case _ if is(value, StringType) =>
          val str = value.evaluate.asInstanceOf[String]
          try {
            // The text factory on TimeZoneValue does the reading.
            TimeZoneValue(str, locationCapable, schema)
          } catch {
            case NonFatal(e) => throw new exception.UnsupportedTypeCoercionException(locationCapable.location(), StringType, TimeZoneType, Option(e.getMessage))
          }
        case _ => throw unsupported(value, TimeZoneType, locationCapable)
      }
    }
  }

  /**
   * Accepts regexes and text; any other type fails.
   */
  implicit object RegexValueTransformer extends ValueTransformer[RegexValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): RegexValue = {
      value match {
        case v: RegexValue if schema.isEmpty => v
        case _ if is(value, RegexType) => RegexValue(value.evaluate.asInstanceOf[Regex], locationCapable, schema.orElse(value.schema))
        // Text is quoted, so it matches only itself: "a.b" matches "a.b" but not "axb".
        case _ if is(value, StringType) => RegexValue(new Regex(Regex.quote(value.evaluate.asInstanceOf[String])), locationCapable, schema)
        case _ => throw unsupported(value, RegexType, locationCapable)
      }
    }
  }

  /**
   * Accepts URIs and text; URI.create throws IllegalArgumentException on bad syntax, which is
   * reported with its message.
   */
  implicit object UriValueTransformer extends ValueTransformer[UriValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): UriValue = {
      value match {
        case v: UriValue if schema.isEmpty => v
        case _ if is(value, UriType) => UriValue(value.evaluate.asInstanceOf[URI], locationCapable, schema.orElse(value.schema))
        case _ if is(value, StringType) =>
          try {
            UriValue(URI.create(value.evaluate.asInstanceOf[String]), locationCapable, schema)
          } catch {
            case e: IllegalArgumentException => throw new exception.UnsupportedTypeCoercionException(locationCapable.location(), StringType, UriType, Option(e.getMessage))
          }
        case _ => throw unsupported(value, UriType, locationCapable)
      }
    }
  }

  /**
   * Accepts binaries and text; numbers and other types fail.
   */
  implicit object BinaryValueTransformer extends ValueTransformer[BinaryValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): BinaryValue = {
      value match {
        case v: BinaryValue if schema.isEmpty => v
        case _ if is(value, BinaryType) => BinaryValue(value.evaluate.asInstanceOf[Array[Byte]], locationCapable, schema.orElse(value.schema))
        // The same platform charset the String coercion of a binary decodes with.
        case _ if is(value, StringType) => BinaryValue(value.evaluate.asInstanceOf[String].getBytes, locationCapable, schema)
        // Other types such as arrays of numbers are not turned into bytes.
        case _ => throw unsupported(value, BinaryType, locationCapable)
      }
    }
  }

  /**
   * Only a range can become a range; no text form is read.
   */
  implicit object RangeValueTransformer extends ValueTransformer[RangeValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): RangeValue = {
      value match {
        case v: RangeValue if schema.isEmpty => v
        case _ if is(value, RangeType) => RangeValue(value.evaluate.asInstanceOf[Range], locationCapable, schema.orElse(value.schema))
        case _ => throw unsupported(value, RangeType, locationCapable)
      }
    }
  }

  /**
   * Names and keys share QualifiedName as data, so either becomes a name; a key's attributes are
   * not carried over.
   */
  implicit object NameValueTransformer extends ValueTransformer[NameValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NameValue = {
      value match {
        case v: NameValue if schema.isEmpty => v
        case _ if is(value, NameType) || is(value, KeyType) => NameValue(value.evaluate.asInstanceOf[QualifiedName], locationCapable, schema.orElse(value.schema))
        // Text becomes a name whose second part is None.
        case _ if is(value, StringType) => NameValue(QualifiedName(value.evaluate.asInstanceOf[String], None), locationCapable, schema)
        case _ => throw unsupported(value, NameType, locationCapable)
      }
    }
  }

  /**
   * Accepts keys, names and text; only an existing KeyValue keeps attributes.
   */
  implicit object KeyValueTransformer extends ValueTransformer[KeyValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): KeyValue = {
      value match {
        case v: KeyValue if schema.isEmpty => v
        // A key keeps its attributes; a plain name becomes a key without any.
        case v: KeyValue => KeyValue(v.evaluate, v.attributes, locationCapable, schema)
        // A name, or a key that is not a KeyValue, becomes a key with no attributes.
        case _ if is(value, NameType) || is(value, KeyType) => KeyValue(value.evaluate.asInstanceOf[QualifiedName], None, locationCapable, schema.orElse(value.schema))
        // Text becomes a key whose name has no second part and no attributes.
        case _ if is(value, StringType) => KeyValue(QualifiedName(value.evaluate.asInstanceOf[String], None), None, locationCapable, schema)
        case _ => throw unsupported(value, KeyType, locationCapable)
      }
    }
  }

  /**
   * Namespaces are not read from text; only a value of namespace type is accepted.
   */
  implicit object NamespaceValueTransformer extends ValueTransformer[NamespaceValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NamespaceValue = {
      value match {
        case v: NamespaceValue if schema.isEmpty => v
        case _ if is(value, NamespaceType) => NamespaceValue(value.evaluate.asInstanceOf[Namespace], locationCapable, schema.orElse(value.schema))
        case _ => throw unsupported(value, NamespaceType, locationCapable)
      }
    }
  }

  /**
   * Pairs are rewrapped only from a value already of the pair type; no conversion from objects or
   * attributes.
   */
  implicit object NameValuePairValueTransformer extends ValueTransformer[NameValuePairValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NameValuePairValue = {
      value match {
        case v: NameValuePairValue if schema.isEmpty => v
        case _ if is(value, NameValuePairType) => NameValuePairValue(value.evaluate.asInstanceOf[NameValuePair], locationCapable, schema.orElse(value.schema))
        case _ => throw unsupported(value, NameValuePairType, locationCapable)
      }
    }
  }

  /**
   * As for name-value pairs, only a value already of this type is accepted.
   */
  implicit object KeyValuePairValueTransformer extends ValueTransformer[KeyValuePairValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): KeyValuePairValue = {
      value match {
        case v: KeyValuePairValue if schema.isEmpty => v
        case _ if is(value, KeyValuePairType) => KeyValuePairValue(value.evaluate.asInstanceOf[KeyValuePair], locationCapable, schema.orElse(value.schema))
        case _ => throw unsupported(value, KeyValuePairType, locationCapable)
      }
    }
  }

  /**
   * Arrays are wrapped, objects and attributes become arrays of their values, and a range becomes
   * an array of its numbers.
   */
  implicit object ArrayValueTransformer extends ValueTransformer[ArrayValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): ArrayValue = {
      value match {
        case v: ArrayValue if schema.isEmpty => v
        // The wrapper evaluates the source on demand, so the elements are not copied and carry the
        // target schema or, failing that, the source's.
        case _ if is(value, ArrayType) => new SchemaArrayValue(value, schema.orElse(value.schema))
        // Each entry's value becomes an element that still knows its key and the key's attributes.
        case _ if is(value, ObjectType) =>
          val entries = value.evaluate.asInstanceOf[ObjectSeq]
          // Only the pairs' values end up as elements; the object's own schema is not passed on.
          ArrayValue(entries.map((kvp: Value[KeyValuePair]) => AttributeDelegateValue(kvp.evaluate)), locationCapable)
        // Each attribute's value becomes an element that still knows its name as key.
        case _ if is(value, AttributesType) =>
          val attributes = value.evaluate.asInstanceOf[NameSeq]
          ArrayValue(attributes.map((nvp: NameValuePairValue) => new AttributeValue(nvp): Value[_]), locationCapable)
        // The range becomes an array of its numbers in order.
        case _ if is(value, RangeType) => ArrayValue(ArraySeq(value.evaluate.asInstanceOf[Range]), locationCapable, schema)
        case _ => throw unsupported(value, ArrayType, locationCapable)
      }
    }
  }

  /**
   * Objects are wrapped as they are; attributes become entries; anything else fails.
   */
  implicit object ObjectValueTransformer extends ValueTransformer[ObjectValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): ObjectValue = {
      value match {
        case v: ObjectValue if schema.isEmpty => v
        // As for arrays, the source is wrapped and evaluated on demand, not copied.
        case _ if is(value, ObjectType) => new SchemaObjectValue(value, schema.orElse(value.schema))
        // Each attribute becomes an entry keyed by its name.
        case _ if is(value, AttributesType) =>
          val attributes = value.evaluate.asInstanceOf[NameSeq]
          ObjectValue(attributes.map((nvp: NameValuePairValue) => {
            val pair = nvp.evaluate
            // The key takes the attribute's name with no attributes of its own, the name value's
            // location, and the attribute's value as it stands.
            KeyValuePairValue(KeyValuePair(KeyValue(pair._1.evaluate, None, pair._1), pair._2), nvp)
          }), locationCapable)
        case _ => throw unsupported(value, ObjectType, locationCapable)
      }
    }
  }

  /**
   * Attributes are rewrapped; objects become attributes named by their keys.
   */
  implicit object AttributesValueTransformer extends ValueTransformer[AttributesValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): AttributesValue = {
      value match {
        case v: AttributesValue if schema.isEmpty => v
        case _ if is(value, AttributesType) => new NameSeqAttributesValue(value.evaluate.asInstanceOf[NameSeq], locationCapable, schema.orElse(value.schema))
        // Each entry becomes an attribute named by its key.
        case _ if is(value, ObjectType) =>
          val entries = value.evaluate.asInstanceOf[ObjectSeq]
          // The new sequence pulls from the object's entries as it is read, so entries are
          // converted one by one and only as far as the reader goes.
          new NameSeqAttributesValue(new NameSeq {
            override def hasNext: Boolean = entries.hasNext

            override def next(): NameValuePairValue = {
              val kvp = entries.next()
              val pair = kvp.evaluate
              // The key's attributes are dropped; the pair's location is the source entry's.
              NameValuePairValue(NameValuePair(NameValue(pair._1.evaluate, pair._1), pair._2), kvp)
            }
          }, locationCapable, schema)
        case _ => throw unsupported(value, AttributesType, locationCapable)
      }
    }
  }

  /**
   * Unlike the other transformers, a SchemaValue is returned as is even when a schema is given, so
   * that schema is ignored.
   */
  implicit object SchemaValueTransformer extends ValueTransformer[Value[Schema]] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[Schema] = {
      value match {
        case v: SchemaValue => v
        // A value of schema type in another class is rebuilt with the target schema as its own
        // schema.
        case _ if is(value, SchemaType) => SchemaValue(value.evaluate.asInstanceOf[Schema], locationCapable, schema)
        // Any other value gives its own schema; the value itself is never evaluated.
        case _ => value.schema.getOrElse(throw unsupported(value, SchemaType, locationCapable))
      }
    }
  }

  /**
   * Only a value already of type type is accepted; text such as a type's name is not read.
   */
  implicit object TypeValueTransformer extends ValueTransformer[TypeValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): TypeValue = {
      value match {
        case v: TypeValue if schema.isEmpty => v
        case _ if is(value, TypeType) => TypeValue(value.evaluate.asInstanceOf[Type], locationCapable, schema.orElse(value.schema))
        case _ => throw unsupported(value, TypeType, locationCapable)
      }
    }
  }

  /**
   * Only a value of trait type is accepted.
   */
  implicit object TraitValueTransformer extends ValueTransformer[TraitValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): TraitValue = {
      value match {
        case v: TraitValue if schema.isEmpty => v
        case _ if is(value, TraitType) => TraitValue(value.evaluate.asInstanceOf[Trait], locationCapable, schema.orElse(value.schema))
        case _ => throw unsupported(value, TraitType, locationCapable)
      }
    }
  }

  /**
   * The schema is ignored on every path; functions never carry the target's schema.
   */
  implicit object FunctionValueTransformer extends ValueTransformer[FunctionValue] {
    override def transform(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): FunctionValue = {
      value match {
        // Returned even when a schema is given.
        case v: FunctionValue => v
        // A value of function type in another class is materialized, and the result must itself be
        // a FunctionValue or the coercion fails.
        case _ if is(value, FunctionType) => value.materialize match {
          case v: FunctionValue => v
          case _ => throw unsupported(value, FunctionType, locationCapable)
        }
        case _ => throw unsupported(value, FunctionType, locationCapable)
      }
    }
  }

  /**
   * An array or object value seen through its own evaluation, carrying the target's schema.
   */
  private class SchemaArrayValue(v: Value[_], theSchema: Option[Value[Schema]]) extends ArrayValue with DelegateLocationCapable {
    /**
     * Locations resolve through the source value, not through the caller's locationCapable.
     */
    override val delegate: LocationCapable = v

    /**
     * Evaluates the source on each call, so no result is cached and the source's laziness is kept.
     */
    override def evaluate(implicit ctx: EvaluationContext): ArraySeq = v.evaluate.asInstanceOf[ArraySeq]

    /**
     * Reports the schema chosen when wrapping, never the source's current one.
     */
    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
  }

  private class SchemaObjectValue(v: Value[_], theSchema: Option[Value[Schema]]) extends ObjectValue with DelegateLocationCapable {
    /**
     * As for arrays, the location comes from the source value.
     */
    override val delegate: LocationCapable = v

    /**
     * The object's entries come from evaluating the source each time.
     */
    override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = v.evaluate.asInstanceOf[ObjectSeq]

    /**
     * Fixed at wrapping time, the target's schema or else the source's.
     */
    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
  }

  /**
   * An attribute's value that also exposes the attribute's name as its key.
   */
  private class AttributeValue(nvp: Value[NameValuePair]) extends DelegateAnyValue with DelegateLocationCapable with KeyCapable {

    /**
     * The element's location is the attribute pair's.
     */
    override val delegate: LocationCapable = nvp

    // Name and value are re-read from nvp on every access, not cached.
    override def value(implicit ctx: EvaluationContext): Value[Any] = nvp.evaluate._2

    /**
     * The attribute's name serves as the key, so a KeyCapable reader sees the name the value stood
     * under.
     */
    override def key()(implicit ctx: EvaluationContext): Value[QualifiedName] = nvp.evaluate._1
  }
}
