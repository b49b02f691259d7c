/*
 * The common date-time value type for Java calendar inputs, with overloads that choose the
 * java.util.Calendar or XMLGregorianCalendar implementation by argument type.
 */
package com.garletia.weave.module.pojo.reader

import java.util.Calendar

import com.garletia.weave.model.values.DateTimeValue
import javax.xml.datatype.XMLGregorianCalendar
import org.threeten.bp.ZonedDateTime

trait JavaDateTimeValue extends DateTimeValue with JavaValue[ZonedDateTime]

object JavaDateTimeValue {
  def apply(cal: Calendar)(implicit loc: () => String) = new JavaCalendarDateTimeValue(cal, loc)

  def apply(xmlCal: XMLGregorianCalendar)(implicit loc: () => String) = new JavaXmlCalendarDateTimeValue(xmlCal, loc)
}
