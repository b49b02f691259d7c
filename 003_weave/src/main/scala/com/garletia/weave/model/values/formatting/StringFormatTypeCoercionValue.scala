/*
 * Coerces a wrapped value of many source types to a string. Temporal values are formatted with the
 * schema's format as a DateTimeFormatter pattern, or with the matching ISO formatter when there is
 * none. Numbers use the schema format as a DecimalFormat pattern, or else their own toString. The
 * remaining types use toString, a name, or byte decoding. valueType and evaluate test the same
 * types in the same order, so both accept the same sources and reject the rest with
 * UnsupportedTypeCoercionException. Location and schema come from the wrapped value.
 */
package com.garletia.weave.model.values.formatting

import java.net.URI
import java.text.DecimalFormat

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.coercion.UnsupportedTypeCoercionException
import com.garletia.weave.model.values.{SchemaValue, StringValue, Value}
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.{LocalDate, LocalDateTime, LocalTime, OffsetTime, ZoneOffset, ZonedDateTime}
import org.threeten.bp.temporal.{TemporalAccessor, TemporalAmount}
import spire.math._

class StringFormatTypeCoercionValue(val c: Value) extends StringValue with DelegateLocationCapable {

  override val delegate: LocationCapable = c

  override def valueType(ctx: EvaluationContext): Type = c.valueType(ctx) match {
    // First match wins: a source type that accepts strings is passed through unchanged even if it
    // also accepts other types, and this order must stay in step with evaluate.
    case t: Type if t.isAssignableFrom(StringType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(DateTimeType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(LocalDateTimeType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(LocalTimeType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(LocalDateType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(TimeType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(PeriodType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(TimeZoneType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(NumberType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(BooleanType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(RangeType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(UriType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(BinaryType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(NameType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(TypeType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(KeyType) => super.valueType(ctx)
    case _ => throw new UnsupportedTypeCoercionException(c.location(), c.valueType(ctx), super.valueType(ctx))
  }

  override def evaluate(ctx: EvaluationContext): String = c.valueType(ctx) match {
    case t: Type if t.isAssignableFrom(StringType) => c.evaluate(ctx).asInstanceOf[String]
    // Each temporal class goes through formatTemporal, which picks its own ISO default when no
    // pattern is given: ZonedDateTime, LocalDateTime, LocalTime, LocalDate and OffsetTime each
    // differ.
    case t: Type if t.isAssignableFrom(DateTimeType) => formatTemporal(c.evaluate(ctx).asInstanceOf[ZonedDateTime], ctx)
    case t: Type if t.isAssignableFrom(LocalDateTimeType) => formatTemporal(c.evaluate(ctx).asInstanceOf[LocalDateTime], ctx)
    case t: Type if t.isAssignableFrom(LocalTimeType) => formatTemporal(c.evaluate(ctx).asInstanceOf[LocalTime], ctx)
    case t: Type if t.isAssignableFrom(LocalDateType) => formatTemporal(c.evaluate(ctx).asInstanceOf[LocalDate], ctx)
    case t: Type if t.isAssignableFrom(TimeType) => formatTemporal(c.evaluate(ctx).asInstanceOf[OffsetTime], ctx)
    // Periods and offsets ignore any schema format and use their library toString, e.g. a one-day
    // Period gives "P1D" and a one-hour offset "+01:00".
    case t: Type if t.isAssignableFrom(PeriodType) => c.evaluate(ctx).asInstanceOf[TemporalAmount].toString
    case t: Type if t.isAssignableFrom(TimeZoneType) => c.evaluate(ctx).asInstanceOf[ZoneOffset].toString
    case t: Type if t.isAssignableFrom(NumberType) => formatNumber(c.evaluate(ctx).asInstanceOf[Number], ctx)
    case t: Type if t.isAssignableFrom(BooleanType) => c.evaluate(ctx).asInstanceOf[Boolean].toString
    case t: Type if t.isAssignableFrom(RangeType) => c.evaluate(ctx).asInstanceOf[Range].mkString
    case t: Type if t.isAssignableFrom(UriType) => c.evaluate(ctx).asInstanceOf[URI].toString
    // Bytes are decoded with the platform default charset.
    case t: Type if t.isAssignableFrom(BinaryType) => new String(c.evaluate(ctx).asInstanceOf[Array[Byte]])
    // Names, like keys below, yield only the name part of the QualifiedName.
    case t: Type if t.isAssignableFrom(NameType) => c.evaluate(ctx).asInstanceOf[QualifiedName].name
    case t: Type if t.isAssignableFrom(TypeType) => c.evaluate(ctx).asInstanceOf[Type].name
    case t: Type if t.isAssignableFrom(KeyType) => c.evaluate(ctx).asInstanceOf[QualifiedName].name
    case _ => throw new UnsupportedTypeCoercionException(c.location(), c.valueType(ctx), super.valueType(ctx))
  }

  /**
   * The no-format and no-schema paths pick the same ISO formatter by runtime class. A custom
   * pattern that asks for fields the value lacks, such as an hour for a LocalDate, makes
   * DateTimeFormatter throw.
   */
  def formatTemporal(temporal: TemporalAccessor, ctx: EvaluationContext): String = {
    c.schema(ctx) match {
      case Some(schema) =>
        schema.evaluate(ctx).format match {
          case Some(f) =>
            val formatter = DateTimeFormatter.ofPattern(f)
            formatter.format(temporal)
          case None =>
            val formatter = temporal match {
              // ISO_ZONED_DATE_TIME writes the offset and, for region zones, the zone id in
              // brackets.
              case _: ZonedDateTime => DateTimeFormatter.ISO_ZONED_DATE_TIME
              case _: LocalDateTime => DateTimeFormatter.ISO_LOCAL_DATE_TIME
              case _: LocalTime => DateTimeFormatter.ISO_LOCAL_TIME
              case _: LocalDate => DateTimeFormatter.ISO_LOCAL_DATE
              case _: OffsetTime => DateTimeFormatter.ISO_TIME
            }
            formatter.format(temporal)
        }
      case _ =>
        val formatter = temporal match {
          case _: ZonedDateTime => DateTimeFormatter.ISO_ZONED_DATE_TIME
          case _: LocalDateTime => DateTimeFormatter.ISO_LOCAL_DATE_TIME
          case _: LocalTime => DateTimeFormatter.ISO_LOCAL_TIME
          case _: LocalDate => DateTimeFormatter.ISO_LOCAL_DATE
          case _: OffsetTime => DateTimeFormatter.ISO_TIME
        }
        formatter.format(temporal)
    }
  }

  /**
   * With a schema format, n is rendered through DecimalFormat with that pattern, e.g. "0.00" gives
   * two decimal places. Without a schema, or with a schema lacking a format, n.toString() is used.
   */
  def formatNumber(n: Number, ctx: EvaluationContext): String = {
    c.schema(ctx) match {
      case Some(schema) =>
        schema.evaluate(ctx).format match {
          case Some(f) =>
            val formatter = new DecimalFormat(f)
            formatter.setParseBigDecimal(true)
            formatter.format(n)
          case None => n.toString()
        }
      case _ => n.toString()
    }
  }

  /**
   * Forwards c's schema unchanged, so callers reading this value's schema see the source's format.
   */
  override def schema(ctx: EvaluationContext): Option[SchemaValue] = c.schema(ctx)
}
