/*
 * Lets the reader side treat Mule EL DateTime objects as date-time values. The mapper is
 * registered for the DateTime class and wraps each object in a MuleDateTimeValue. That value
 * converts the object lazily to a ZonedDateTime through its Calendar form, and keeps the original
 * object for underlying() and its class for the schema.
 */
package com.garletia.weave.mule.el

import java.util.Calendar

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.SchemaValue
import com.garletia.weave.module.pojo.reader.{JavaDateTimeValue, JavaSchema, JavaValue, JavaValueMapper}
import org.mule.el.datetime.DateTime
import org.threeten.bp.{ZoneId, ZonedDateTime}

/**
  * Support for reading [[DateTime]] objects from EL
  */
class DateTimeValueConverter extends JavaValueMapper {
  override def javaType: Class[_] = classOf[DateTime]

  override def map(value: Any, loc: () => String): JavaValue[_] = {
    new MuleDateTimeValue(value.asInstanceOf[DateTime], loc)
  }
}

class MuleDateTimeValue(dateTime: DateTime, val locationString: () => String) extends JavaDateTimeValue {
  lazy val value: T = {
    val cal = dateTime.toCalendar
    val zoneId = ZoneId.of(cal.getTimeZone.getID)
    // Calendar holds only milliseconds, so they are scaled to nanoseconds: 250 ms becomes
    // 250,000,000 ns.
    val nanos = cal.get(Calendar.MILLISECOND) * 1000000
    // Calendar months count from zero, hence the +1, so January (0) becomes 1.
    ZonedDateTime.of(cal.get(Calendar.YEAR),
                     cal.get(Calendar.MONTH) + 1,
                     cal.get(Calendar.DAY_OF_MONTH),
                     cal.get(Calendar.HOUR_OF_DAY),
                     cal.get(Calendar.MINUTE),
                     cal.get(Calendar.SECOND),
                     nanos,
                     zoneId)
  }

  override def evaluate(implicit ctx: EvaluationContext): T = value

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = {
    Some(new JavaSchema(dateTime.getClass))
  }

  override def underlying(): Any = dateTime
}
