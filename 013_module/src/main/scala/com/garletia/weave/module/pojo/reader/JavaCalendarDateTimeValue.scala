/*
 * Converts a java.util.Calendar into a ZonedDateTime in the calendar's own time zone, computed
 * once on first use, while schema and underlying keep reporting the original calendar.
 */
package com.garletia.weave.module.pojo.reader

import java.util.Calendar

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.SchemaValue
import org.threeten.bp.{ZoneId, ZonedDateTime}

class JavaCalendarDateTimeValue(cal: Calendar, override val locationString: () => String) extends JavaDateTimeValue {
  override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = value

  lazy val value: ZonedDateTime = {
    val zoneId: ZoneId = ZoneId.of(cal.getTimeZone.getID)
    val nanos = cal.get(Calendar.MILLISECOND) * (1000 * 1000)
    // Calendar months start at 0, so January (0) becomes 1; milliseconds were scaled to
    // nanoseconds, e.g. 250 ms to 250,000,000 ns.
    ZonedDateTime.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), nanos, zoneId)
  }

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(cal.getClass))

  override def underlying: Any = cal
}
