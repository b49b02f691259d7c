/*
 * Converts java.util.Date and java.sql.Date into LocalDateTime values by reading their fields
 * through a Calendar in the default time zone. The result is computed once, on first use, while
 * the original object stays the underlying value and its class gives the schema.
 */
package com.garletia.weave.module.pojo.reader

import java.util.{Calendar, Date}

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.{LocalDateTimeValue, SchemaValue}
import org.threeten.bp.LocalDateTime

trait JavaLocalDateTimeValue extends LocalDateTimeValue with JavaValue[LocalDateTime]

object JavaLocalDateTimeValue {
  /**
   * The overload is chosen by static type, so a java.sql.Date typed only as Date goes here.
   */
  def apply(date: Date)(implicit loc: () => String) = new JavaUtilDateTimeValue(date, loc)
  def apply(sqlDate: java.sql.Date)(implicit loc: () => String) = new JavaSqlDateTimeValue(sqlDate, loc)

}

class JavaUtilDateTimeValue(date: Date, override val locationString : () => String) extends JavaLocalDateTimeValue{
  lazy val value : LocalDateTime = {
    val instance: Calendar = Calendar.getInstance()
    instance.setTime(date)
    // Calendar months start at 0, so January reads 0 and becomes 1; anything finer than seconds is
    // dropped.
    LocalDateTime.of(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DAY_OF_MONTH), instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), instance.get(Calendar.SECOND))
  }

  override def evaluate(implicit ctx: EvaluationContext): LocalDateTime = value

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(date.getClass))

  override def underlying(): Any = date
}

class JavaSqlDateTimeValue(sqlDate: java.sql.Date, override val locationString : () => String) extends JavaLocalDateTimeValue {

  lazy val value : LocalDateTime = {
    // The SQL date is copied into a plain Date by its millisecond time, so the same Calendar
    // conversion applies.
    val date = new Date(sqlDate.getTime)
    val instance: Calendar = Calendar.getInstance()
    instance.setTime(date)
    LocalDateTime.of(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DAY_OF_MONTH), instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), instance.get(Calendar.SECOND))
  }

  override def evaluate(implicit ctx: EvaluationContext): LocalDateTime = value

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(sqlDate.getClass))

  override def underlying(): Any = sqlDate
}
