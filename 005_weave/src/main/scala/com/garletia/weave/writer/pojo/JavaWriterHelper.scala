/*
 * Turns engine values into plain Java objects for the object writers. Numbers get the narrowest
 * fitting boxed type. The listed date and time types go through JavaDataConverter to Calendar or
 * Date. Any other Temporal becomes its string form, and every other value is returned unchanged.
 */
package com.garletia.weave.writer.pojo

import java.util.{Calendar, Date}

import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.writer.pojo.converter.JavaDataConverter
import org.threeten.bp.temporal.Temporal
import org.threeten.bp.{LocalDate, LocalDateTime, OffsetTime, ZonedDateTime}
import spire.math.Number

object JavaWriterHelper {

  def toNativeJava(value: Any, schema: Option[Schema] = None): Any = value match {
    // Whole numbers try Int, then Long, then BigInt, so 3 becomes an Int and 2^40 becomes a Long.
    // Fractions become Double when within double range, else BigDecimal, so 1.5 becomes a Double.
    case v: Number => {
      if (v.isWhole()) {
        if (v.canBeInt()) {
          v.toInt
        } else if (v.canBeLong()) {
          v.toLong
        } else {
          v.toBigInt()
        }
      } else {
        if (v.withinDouble()) {
          v.toDouble
        } else {
          v.toBigDecimal
        }
      }
    }
    // The get throws if the converter returns None for the target class.
    case v: ZonedDateTime => JavaDataConverter.to(value, schema, classOf[Calendar]).get
    case v: LocalDateTime => JavaDataConverter.to(value, schema, classOf[Date]).get
    case v: LocalDate => JavaDataConverter.to(value, schema, classOf[Date]).get
    case v: OffsetTime => JavaDataConverter.to(value, schema, classOf[Calendar]).get
    case v: Temporal => v.toString
    case _ => value
  }

}
