/*
 * Classifies Java classes with predicates of three kinds. Some match one fixed class exactly, some
 * match a primitive or its box through either, and some use isAssignableFrom, which also accepts
 * subclasses and implementations.
 */
package com.garletia.weave.module.pojo

import java.math.BigInteger
import java.util.{Calendar, Date, TimeZone}
import javax.xml.datatype.XMLGregorianCalendar

/**
  * Which kind of value a Java class holds, with primitives and their boxes counted alike.
  */
object JavaTypesHelper {

  /**
   * True only for exactly the two given classes, so a subclass never matches.
   */
  private def either(clazz: Class[_], primitive: Class[_], boxed: Class[_]): Boolean = clazz == primitive || clazz == boxed

  /**
   * Matches byte[] and Byte[] exactly; any array also passes isArray, so callers must test this
   * first to single out bytes.
   */
  def isByteArray(clazz: Class[_]): Boolean = clazz == classOf[Array[Byte]] || clazz == classOf[Array[java.lang.Byte]]

  def isIterableType(clazz: Class[_]): Boolean = classOf[java.lang.Iterable[_]].isAssignableFrom(clazz)

  def isIteratorType(clazz: Class[_]): Boolean = classOf[java.util.Iterator[_]].isAssignableFrom(clazz)

  def isArray(clazz: Class[_]): Boolean = clazz.isArray

  def isBoolean(clazz: Class[_]): Boolean = either(clazz, classOf[Boolean], classOf[java.lang.Boolean])

  /**
   * Exact match only; other text types such as StringBuilder pass only isCharSequence.
   */
  def isString(clazz: Class[_]): Boolean = clazz == classOf[String]

  def isChar(clazz: Class[_]): Boolean = either(clazz, classOf[Char], classOf[java.lang.Character])

  def isCharSequence(clazz: Class[_]): Boolean = classOf[CharSequence].isAssignableFrom(clazz)

  def isByte(clazz: Class[_]): Boolean = either(clazz, classOf[Byte], classOf[java.lang.Byte])

  def isEnum(clazz: Class[_]): Boolean = clazz.isEnum

  /**
   * True only for Class itself, not for the classes it describes.
   */
  def isClass(clazz: Class[_]): Boolean = clazz == classOf[Class[_]]

  def isInt(clazz: Class[_]): Boolean = either(clazz, classOf[Int], classOf[java.lang.Integer])

  def isShort(clazz: Class[_]): Boolean = either(clazz, classOf[Short], classOf[java.lang.Short])

  def isLong(clazz: Class[_]): Boolean = either(clazz, classOf[Long], classOf[java.lang.Long])

  def isFloat(clazz: Class[_]): Boolean = either(clazz, classOf[Float], classOf[java.lang.Float])

  def isDouble(clazz: Class[_]): Boolean = either(clazz, classOf[Double], classOf[java.lang.Double])

  /**
   * Subclasses of BigInteger are accepted as well.
   */
  def isBigInteger(clazz: Class[_]): Boolean = classOf[BigInteger].isAssignableFrom(clazz)

  def isBigDecimal(clazz: Class[_]): Boolean = classOf[java.math.BigDecimal].isAssignableFrom(clazz)

  def isCalendar(clazz: Class[_]): Boolean = classOf[Calendar].isAssignableFrom(clazz)

  def isXmlCalendar(clazz: Class[_]): Boolean = classOf[XMLGregorianCalendar].isAssignableFrom(clazz)

  def isTimeZone(clazz: Class[_]): Boolean = classOf[TimeZone].isAssignableFrom(clazz)

  /**
   * java.sql.Date extends java.util.Date, so isDate is also true for it; callers that treat SQL
   * dates apart must test isSqlDate first.
   */
  def isSqlDate(clazz: Class[_]): Boolean = classOf[java.sql.Date].isAssignableFrom(clazz)

  def isDate(clazz: Class[_]): Boolean = classOf[Date].isAssignableFrom(clazz)
}
