/*
 * Coerces a wrapped value to a number: numbers pass through, date-times become epoch seconds, and
 * strings are parsed. Parsing uses the wrapped value's schema format as a DecimalFormat pattern
 * when there is one. valueType and evaluate test the source type in the same order, so every
 * source that passes the type check has an evaluate branch. Any other type raises
 * UnsupportedTypeCoercionException in both. Location and schema are taken from the wrapped value.
 */
package com.garletia.weave.model.values.formatting

import java.text.{DecimalFormat, ParsePosition}

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.coercion.{InvalidNumberException, UnsupportedTypeCoercionException}
import com.garletia.weave.model.values.{NumberValue, SchemaValue, Value}
import org.threeten.bp.{ZoneOffset, ZonedDateTime}
import spire.math._

class NumberFormatTypeCoercionValue(val c: Value) extends NumberValue with DelegateLocationCapable {

  override val delegate: LocationCapable = c

  override def valueType(ctx: EvaluationContext): Type = c.valueType(ctx) match {
    // Cases are tried top to bottom and the first match wins, so a source type that accepts both
    // numbers and strings is treated as a number; evaluate must keep the same order.
    case t: Type if t.isAssignableFrom(NumberType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(DateTimeType) => super.valueType(ctx)
    case t: Type if t.isAssignableFrom(StringType) => super.valueType(ctx)
    case _ => throw new UnsupportedTypeCoercionException(c.location(), c.valueType(ctx), super.valueType(ctx))
  }

  override def evaluate(ctx: EvaluationContext): Number = c.valueType(ctx) match {
    case t: Type if t.isAssignableFrom(NumberType) => c.evaluate(ctx).asInstanceOf[Number]
    // date-times become epoch seconds in UTC
    case t: Type if t.isAssignableFrom(DateTimeType) => Number(c.evaluate(ctx).asInstanceOf[ZonedDateTime].withZoneSameInstant(ZoneOffset.UTC).toEpochSecond)
    case t: Type if t.isAssignableFrom(StringType) => parseNumber(c.evaluate(ctx).asInstanceOf[String], ctx)
    case _ => throw new UnsupportedTypeCoercionException(c.location(), c.valueType(ctx), valueType(ctx))
  }

  /**
   * Uses the schema's format pattern only when c has a schema carrying one; otherwise falls back
   * to Number(str). Either way a bad string surfaces as InvalidNumberException at c's location.
   */
  def parseNumber(str: String, ctx: EvaluationContext): Number = {
    c.schema(ctx) match {
      case Some(schema) =>
        schema.evaluate(ctx).format match {
          case Some(f) =>
            val formatter = new DecimalFormat(f)
            // With BigDecimal parsing on, DecimalFormat returns java.math.BigDecimal, keeping
            // decimals exact; e.g. pattern "#,##0.00" reads "1,234.50" as 1234.50.
            formatter.setParseBigDecimal(true)
            // The whole string must be read, so "12abc" is not a number.
            val position = new ParsePosition(0)
            val parsed = formatter.parse(str, position)
            // A null result means nothing parsed; an index short of the length means trailing
            // text, e.g. "1,234.5x" stops at index 7 of 8.
            if (parsed == null || position.getIndex != str.length) throw new InvalidNumberException(c.location(), str)
            parsed match {
              case i: java.lang.Integer => Number(i.intValue())
              case l: java.lang.Long => Number(l.longValue)
              case d: java.lang.Double => Number(d.doubleValue)
              case f: java.lang.Float => Number(f.floatValue())
              case b: java.math.BigInteger => Number(scala.math.BigInt(b))
              case b: java.math.BigDecimal => Number(scala.math.BigDecimal(b))
            }
          case None =>
            try {
              Number(str)
            } catch {
              case e: NumberFormatException => throw new InvalidNumberException(c.location(), str)
            }
        }
      case _ =>
        try {
          Number(str)
        } catch {
          case e: NumberFormatException => throw new InvalidNumberException(c.location(), str)
        }
    }
  }

  override def schema(ctx: EvaluationContext): Option[SchemaValue] = c.schema(ctx)
}
