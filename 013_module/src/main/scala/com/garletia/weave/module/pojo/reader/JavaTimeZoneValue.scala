/*
 * Presents a java.util.TimeZone as a time zone value whose evaluated form is a fixed ZoneOffset.
 * Underlying still hands back the original TimeZone, and the schema describes its class.
 */
package com.garletia.weave.module.pojo.reader

import java.util.TimeZone

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.{SchemaValue, TimeZoneValue}
import org.threeten.bp.ZoneOffset

class JavaTimeZoneValue(timeZone: TimeZone, override val locationString: () => String) extends TimeZoneValue with JavaValue[ZoneOffset] {
  /**
   * Lazy, so the offset is derived from the zone's raw offset on first evaluate,
   * not at construction.
   */
  lazy val value: ZoneOffset = ZoneOffset.ofTotalSeconds(timeZone.getRawOffset / 1000)

  /**
   * getRawOffset is in milliseconds and ignores daylight saving, so a raw offset of 19800000
   * evaluates to +05:30 all year.
   */
  override def evaluate(implicit ctx: EvaluationContext): ZoneOffset = value

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(timeZone.getClass))

  override def underlying(): AnyRef = timeZone
}

object JavaTimeZoneValue {

  def apply(timeZone: TimeZone)(implicit loc: () => String) = new JavaTimeZoneValue(timeZone, loc)
}
