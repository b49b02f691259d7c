/*
 * Wraps arbitrary Java objects as engine values that carry a lazily computed source location.
 * JavaValue.apply is the entry point: null becomes a null value, an externally registered mapper
 * gets first say, and the type match picks a built-in wrapper only when no mapper answers. The
 * match tests cases from top to bottom, so more specific types must come before their supertypes.
 */
package com.garletia.weave.reader.pojo

import java.io.{InputStream, Reader}
import java.math.BigInteger
import java.util.{Calendar, TimeZone}

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.ast.capabilities.location.Location

/**
 * Implementations supply the wrapped object and a location thunk. location() builds a new
 * JavaLocation from that thunk on every call, so the string is only computed when it is asked for.
 */
trait JavaValue[T] extends Value[T]{

  /**
    * Retrieves the location from the location string
    */
  override def location(): Location = new JavaLocation(locationString())

  /**
    * The location where this value helper has been defined.
    */
  val locationString: () => String

  /**
    * The wrapped Java object.
    */
  def underlying(): Any

  /**
   * The wrapper is already the value, so materializing returns this same instance.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[T] = this
}

/**
  * Companion object that implements the factory method for the different Java based values
  */
object JavaValue {

  implicit def apply(value: Any, loc: () => String): JavaValue[_] = {
    if (value == null) {
      new JavaNullValue(loc)
    } else {
      // When a mapper returns a result, it overrides every built-in case below.
      JavaValueMapper.map(value, loc) match {
        case Some(mappedValue) => mappedValue
        case None =>
          value match {
            case binArray: Array[Byte] => JavaBinaryValue(binArray, loc)
            case byteArray: Array[java.lang.Byte] => JavaBinaryValue(byteArray, loc)
            case stream: InputStream => JavaBinaryValue(stream, loc)
            // Collection is tested before Iterable, so collections get the list-backed wrapper
            // rather than the iterator-backed one.
            case collection: java.util.Collection[_] => new JavaListArrayValue(collection, loc)
            // This case follows the byte-array cases, so Array[Byte] becomes binary rather than a
            // generic array.
            case array: Array[_] => new JavaArrayValue(array, loc)
            case javaMap: java.util.Map[_, _] => new JavaMapObjectValue(javaMap.asInstanceOf[java.util.Map[Any, Any]], loc)
            case it: java.util.Iterator[_] => new JavaIteratorArrayValue(it, loc)
            case iter: java.lang.Iterable[_] => new JavaIteratorArrayValue(iter.iterator(), loc)
            case boolean: Boolean => new JavaBooleanValue(boolean, loc)
            case str: String => JavaStringValue(str, loc)
            // Plain String is matched first, so only other CharSequence types, such as
            // StringBuilder, reach this case.
            case sequence: CharSequence => JavaStringValue(sequence, loc)
            case ch: Char => JavaStringValue(ch, loc)
            case reader: Reader => JavaStringValue(reader, loc)
            case int: Int => JavaNumberValue(int, loc)
            case short: Short => JavaNumberValue(short, loc)
            case long: Long => JavaNumberValue(long, loc)
            case long: BigInteger => JavaNumberValue(long, loc)
            case float: Float => JavaNumberValue(float, loc)
            case double: Double => JavaNumberValue(double, loc)
            case d: java.math.BigDecimal => JavaNumberValue(d, loc)
            case byte: Byte => JavaStringValue(byte, loc)
            case byte: java.lang.Byte => JavaStringValue(byte, loc)
            case cal: Calendar => JavaDateTimeValue(cal, loc)
            case cal: javax.xml.datatype.XMLGregorianCalendar => JavaDateTimeValue(cal, loc)
            case tz: TimeZone => JavaTimeZoneValue(tz, loc)
            // java.sql.Date extends java.util.Date, so it must be tested first or the next case
            // would catch it.
            case date: java.sql.Date => JavaLocalDateTimeValue(date, loc)
            case date: java.util.Date => JavaLocalDateTimeValue(date, loc)
            // Enum constants that declare their own body have a subclass for which isEnum is
            // false, so they are matched as java.lang.Enum instances.
            case enum if enum.isInstanceOf[java.lang.Enum[_]] => JavaEnumValue(enum, loc)
            // getCanonicalName returns null for anonymous and local classes.
            case cls: Class[_] => JavaStringValue(cls.getCanonicalName, loc)
            // Any value not matched above, such as a plain POJO, is exposed as an object through
            // the bean wrapper.
            case bean => JavaBeanObjectValue(bean, loc)
          }
      }
    }
  }

}
