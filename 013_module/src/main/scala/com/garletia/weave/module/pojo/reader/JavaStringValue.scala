/*
 * Wraps a string that is produced on demand as a string value that also exposes its Java origin.
 * The supplier is read once through the lazy value, which both evaluate and underlying return, and
 * the optional class becomes the schema. The companion overloads turn chars, bytes, other objects,
 * char sequences and readers into such suppliers.
 */
package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.{SchemaValue, StringValue}

import java.io.{BufferedReader, Reader}
import scala.collection.immutable.Stream
import scala.runtime.ScalaRunTime

class JavaStringValue(stringSupplier: () => String, clazz: Option[Class[_ <: Any]], override val locationString: () => String) extends StringValue with JavaValue[String] {
  /**
   * Lazy, so the supplier runs at most once; underlying() returns this same value rather than
   * calling the supplier again.
   */
  lazy val value: String = stringSupplier()

  override def evaluate(implicit ctx: EvaluationContext): String = value

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = clazz match {
    case Some(c) => Some(new JavaSchema(c))
    case None => None
  }

  override def underlying(): AnyRef = value
}

object JavaStringValue {

  /**
   * The class comes from ScalaRunTime.anyValClass, not from getClass on the boxed char, which the
   * boxed-Byte overload below uses.
   */
  def apply(c: Char)(implicit loc: () => String) = new JavaStringValue(() => c.toString, Option(ScalaRunTime.anyValClass(c)), loc)

  def apply(bite: Byte)(implicit loc: () => String) = new JavaStringValue(() => bite.toString, Option(ScalaRunTime.anyValClass(bite)), loc)

  def apply(bite: java.lang.Byte)(implicit loc: () => String) = new JavaStringValue(() => bite.toString, Option(bite.getClass), loc)

  def apply(value: Any)(implicit loc: () => String) = new JavaStringValue(() => value.toString, Option(value.getClass), loc)

  def apply(string: String)(implicit loc: () => String) = new JavaStringValue(() => string, Option(string.getClass), loc)

  def apply(string: CharSequence)(implicit loc: () => String) = new JavaStringValue(() => string.toString, Option(string.getClass), loc)

  def apply(reader: Reader)(implicit loc: () => String) = {
    val br = new BufferedReader(reader)
    // The reader is consumed only when value is first read. readLine drops line terminators, so
    // "a\r\nb\n" yields "a\nb" with no trailing newline.
    new JavaStringValue(() => Stream.continually(br.readLine()).takeWhile(_ != null).mkString("\n"), Option(reader.getClass), loc)
  }
}
