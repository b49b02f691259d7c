/*
 * Wraps arbitrary Java objects as Weave values that carry a location function. The companion's
 * apply turns null into a null value and then tries JavaValueMapper. Only when the mapper returns
 * nothing does it match on the runtime type, falling back to a bean wrapper. The location function
 * is passed implicitly to every factory it calls.
 */
package com.garletia.weave.module.pojo.reader

import java.io.InputStream
import java.math.BigInteger
import java.{sql, util}
import java.util.{Calendar, Date}

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.Location
import javax.xml.datatype.XMLGregorianCalendar

import scala.runtime.ScalaRunTime

trait JavaValue[T] extends Value[T] {
  /**
   * Calls the location function on each request, so the string is built only when a location is
   * needed.
   */
  def location(): Location = new JavaLocation(locationString())

  override def materialize(implicit ctx: EvaluationContext): Value[T] = this

  val locationString: () => String

  def underlying(): Any
}

object JavaValue {
  implicit def apply(value: Any, loc: () => String): JavaValue[_] = {
    // makes the location available to the value factories below
    implicit val implicitLoc: () => String = loc

    if (value == null) {
      new JavaNullValue
    } else {
      // A defined mapper result takes precedence over every type case below.
      val mappedValue = JavaValueMapper.map(value)
      if(mappedValue.isDefined) {
        return mappedValue.get
      }
      // Order matters because specific types must come before their supertypes: a String hits its
      // own case before CharSequence, a Collection before Iterable, and a java.sql.Date before
      // Date.
      value match {
        case array: Array[Byte]                  => JavaBinaryValue(array)
        case array: Array[java.lang.Byte]        => JavaBinaryValue(array)
        case i: InputStream                      => JavaBinaryValue(i)
        case c: util.Collection[_]               => JavaListArrayValue(c)
        // Byte arrays are already handled above, so this case takes every other array, primitive
        // or object.
        case a if ScalaRunTime.isArray(a)        => JavaArrayValue(a)
        case m: util.Map[_, _]                   => JavaMapObjectValue(m)
        case i: util.Iterator[_]                 => JavaIteratorArrayValue(i)
        case i: java.lang.Iterable[_]            => JavaIteratorArrayValue(i.iterator)
        // Boxed Java booleans and numbers also match these primitive type patterns.
        case b: Boolean                          => JavaBooleanValue(b)
        case s: String                           => JavaStringValue(s)
        case c: CharSequence                     => JavaStringValue(c)
        case c: Char                             => JavaStringValue(c)
        case i: Int                              => JavaNumberValue(i)
        case s: Short                            => JavaNumberValue(s)
        case l: Long                             => JavaNumberValue(l)
        case i: BigInteger                       => JavaNumberValue(i)
        case f: Float                            => JavaNumberValue(f)
        case d: Double                           => JavaNumberValue(d)
        case d: java.math.BigDecimal             => JavaNumberValue(d)
        case b: Byte                             => JavaStringValue(b)
        case b: java.lang.Byte                   => JavaStringValue(b)
        case d: Calendar                         => JavaDateTimeValue(d)
        case d: XMLGregorianCalendar             => JavaDateTimeValue(d)
        case t: util.TimeZone                    => JavaTimeZoneValue(t)
        case d: sql.Date                         => JavaLocalDateTimeValue(d)
        case d: Date                             => JavaLocalDateTimeValue(d)
        case e: java.lang.Enum[_]                => JavaEnumValue(e)
        // Becomes the canonical name, which is null for anonymous and local classes.
        case c: Class[_]                         => JavaStringValue(c.getCanonicalName)
        // Any other object falls through to the bean wrapper, so this case must stay last.
        case a                                   => JavaBeanObjectValue(a)
      }
    }
  }

}
