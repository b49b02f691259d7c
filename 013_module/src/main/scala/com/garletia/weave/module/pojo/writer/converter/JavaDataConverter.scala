/*
 * Converts a script value into an instance of a requested Java class. The to method boxes a
 * primitive target and returns a value already of that class as it is. Otherwise it sends numbers
 * through BigDecimal to fromNumber, text to fromString, and date-times through a ZonedDateTime in
 * fromTemporal. Each branch answers None when the value has no such form, so a failed conversion
 * differs from a converted null.
 */
package com.garletia.weave.module.pojo.writer.converter

import java.math.{BigInteger, BigDecimal => JBigDecimal}
import java.util.{Calendar, Date, GregorianCalendar}
import javax.xml.datatype.{DatatypeFactory, XMLGregorianCalendar}

import com.garletia.weave.model.structure.schema.Schema
import org.threeten.bp._
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.{Temporal, TemporalAccessor}

import scala.util.Try

/**
  * Converts a value written by a script into an instance of the Java class it is assigned to.
  */
object JavaDataConverter {

  /**
   * Lets a primitive target such as int be checked with isInstance, which is false for every
   * object when the class is primitive.
   */
  private val boxes: Map[Class[_], Class[_]] = Map(
    classOf[Int] -> classOf[java.lang.Integer], classOf[Long] -> classOf[java.lang.Long],
    classOf[Short] -> classOf[java.lang.Short], classOf[Byte] -> classOf[java.lang.Byte],
    classOf[Double] -> classOf[java.lang.Double], classOf[Float] -> classOf[java.lang.Float],
    classOf[Boolean] -> classOf[java.lang.Boolean], classOf[Char] -> classOf[java.lang.Character])

  /**
    * None when the value has no form of the given class.
    */
  def to[T](value: Any, schema: Option[Schema], clazz: Class[T]): Option[T] = {
    val target: Class[_] = boxes.getOrElse(clazz, clazz)
    val result: Option[Any] = value match {
      // Null is returned as Some(null) whatever the target, primitive targets included.
      case null => Some(null)
      case v if target.isInstance(v) => Some(v)
      case n: spire.math.Number => fromNumber(n.toBigDecimal.bigDecimal, target)
      // Other Java numbers go through their decimal text, so a Double 2.5 becomes BigDecimal 2.5
      // and not its binary expansion; NaN and infinity fail to parse and give None.
      case n: java.lang.Number => Try(new JBigDecimal(n.toString)).toOption.flatMap(fromNumber(_, target))
      case s: CharSequence => fromString(s.toString, target)
      case c: Character => fromString(c.toString, target)
      case t: Temporal => fromTemporal(t, target, schema)
      // Any other value becomes its toString, but only when the target is String.
      case _ if target == classOf[String] => Some(value.toString)
      case _ => None
    }
    result.asInstanceOf[Option[T]]
  }

  private def fromNumber(n: JBigDecimal, target: Class[_]): Option[Any] = target match {
    // Narrowing drops digits without error: 2.7 as Integer gives 2, and 300 as Byte gives 44.
    case t if t == classOf[java.lang.Integer] => Some(n.intValue())
    case t if t == classOf[java.lang.Long] => Some(n.longValue())
    case t if t == classOf[java.lang.Short] => Some(n.shortValue())
    case t if t == classOf[java.lang.Byte] => Some(n.byteValue())
    case t if t == classOf[java.lang.Double] => Some(n.doubleValue())
    case t if t == classOf[java.lang.Float] => Some(n.floatValue())
    case t if t == classOf[BigInteger] => Some(n.toBigInteger)
    // A Number target receives the BigDecimal itself.
    case t if t == classOf[JBigDecimal] || t == classOf[Number] => Some(n)
    case t if t == classOf[String] => Some(n.toPlainString)
    case _ => None
  }

  private def fromString(s: String, target: Class[_]): Option[Any] = target match {
    // toBoolean accepts true or false in any letter case; any other text gives None.
    case t if t == classOf[java.lang.Boolean] => Try(s.toBoolean).toOption
    case t if t == classOf[java.lang.Character] => if (s.length == 1) Some(s.charAt(0)) else None
    // Enum constants are looked up by exact name, and an unknown name gives None.
    case t if t.isEnum => Try(java.lang.Enum.valueOf(t.asInstanceOf[Class[Enum[_]]].asInstanceOf[Class[Nothing]], s)).toOption
    // Remaining targets parse the trimmed text as a number; for example, " 42 " as Long gives 42,
    // and text that is not numeric gives None.
    case _ => Try(new JBigDecimal(s.trim)).toOption.flatMap(fromNumber(_, target))
  }

  private def fromTemporal(t: Temporal, target: Class[_], schema: Option[Schema]): Option[Any] = {
    if (target == classOf[String]) {
      // A format pattern in the schema, when present, formats the date-time; otherwise its ISO
      // text from toString is used.
      schema.flatMap(_.format) match {
        case Some(pattern) => Some(DateTimeFormatter.ofPattern(pattern).format(t))
        case None => Some(t.toString)
      }
    } else {
      zoned(t).flatMap { zdt =>
        val calendar: GregorianCalendar = DateTimeUtils.toGregorianCalendar(zdt)
        target match {
          // Any supertype of GregorianCalendar, such as Calendar or Object, receives the calendar
          // itself.
          case c if c.isAssignableFrom(classOf[GregorianCalendar]) => Some(calendar)
          // A Timestamp keeps the local date-time and drops the zone; an SQL Date keeps only the
          // local date.
          case c if c == classOf[java.sql.Timestamp] => Some(DateTimeUtils.toSqlTimestamp(zdt.toLocalDateTime))
          case c if c == classOf[java.sql.Date] => Some(DateTimeUtils.toSqlDate(zdt.toLocalDate))
          case c if c.isAssignableFrom(classOf[Date]) => Some(DateTimeUtils.toDate(zdt.toInstant))
          case c if c == classOf[XMLGregorianCalendar] => Some(DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar))
          case _ => None
        }
      }
    }
  }

  /**
    * Date-times without a zone are taken in the JVM's zone, times alone on 1970-01-01.
    */
  private def zoned(t: TemporalAccessor): Option[ZonedDateTime] = t match {
    case z: ZonedDateTime => Some(z)
    case o: OffsetDateTime => Some(o.toZonedDateTime)
    case l: LocalDateTime => Some(l.atZone(ZoneId.systemDefault()))
    case d: LocalDate => Some(d.atStartOfDay(ZoneId.systemDefault()))
    case o: OffsetTime => Some(o.atDate(LocalDate.of(1970, 1, 1)).toZonedDateTime)
    case l: LocalTime => Some(l.atDate(LocalDate.of(1970, 1, 1)).atZone(ZoneId.systemDefault()))
    case _ => None
  }
}
