/*
 * Converts an XMLGregorianCalendar to a ZonedDateTime through its GregorianCalendar form, computed
 * once on first use, while schema and underlying still report the XML calendar itself.
 */
package com.garletia.weave.module.pojo.reader

import java.util.Calendar

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.SchemaValue
import javax.xml.datatype.XMLGregorianCalendar
import org.threeten.bp.{ZoneId, ZonedDateTime}

class JavaXmlCalendarDateTimeValue(xmlCal: XMLGregorianCalendar, override val locationString: () => String) extends JavaDateTimeValue {
  override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = value

  lazy val value: ZonedDateTime = {
    val cal = xmlCal.toGregorianCalendar()
    val zoneId: ZoneId = ZoneId.of(cal.getTimeZone.getID)
    // Same field mapping as the java.util.Calendar variant: 7 ms becomes 7,000,000 ns, the
    // zero-based month gets +1, and the zone comes from the time zone ID.
    val nanos = cal.get(Calendar.MILLISECOND) * (1000 * 1000)
    ZonedDateTime.of(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), nanos, zoneId)
  }

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(xmlCal.getClass))

  override def underlying: Any = xmlCal
}
