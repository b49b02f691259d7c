/*
 * Builds a Mule EL DateTime from any source that JavaDataConverter can turn into a Calendar, and
 * returns None when no Calendar comes out of that conversion.
 */
package com.garletia.weave.mule.el

import java.util.Calendar

import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.writer.pojo.converter.{JavaCustomConverter, JavaDataConverter}
import org.mule.el.datetime.DateTime

class MuleDateTimeCustomConverter extends JavaCustomConverter {
  override def targetType: Class[_] = classOf[DateTime]

  override def convert(source: Any, schema: Option[Schema]): Option[Any] = {
    val maybeCalendar: Option[_ <: Calendar] = JavaDataConverter.to(source, schema, classOf[Calendar])
    maybeCalendar match {
      case Some(calendar) => Some(new DateTime(calendar.asInstanceOf[Calendar]))
      case None => None
    }
  }
}
