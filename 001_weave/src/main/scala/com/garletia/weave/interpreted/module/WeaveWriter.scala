/*
 * Serialises weave model values as text in the weave language: a header with namespace lines, a
 * "---" separator, then the body as nested objects, arrays, quoted strings and scalars. Each call
 * path checks and updates a stack of Scope states, and the top state decides whether a comma,
 * newline, separator or error comes next. An object key is only recorded by key();
 * writeDeferredKey emits it, with any namespace prefix and "@(...)" attributes, once its value
 * starts. Containers are opened and closed in pairs through open and close, which reject a close
 * that does not match the innermost open scope.
 */
package com.garletia.weave.interpreted.module

import java.io.{OutputStream, OutputStreamWriter, PrintWriter}
import java.nio.charset.StandardCharsets

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.helper.AttributeHelper
import com.garletia.weave.module.NoConfigurationReaderWriter
import com.garletia.weave.parser.location.{Location, LocationCapable}
import com.garletia.weave.model.structure._
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.writer
import com.garletia.weave.module.writer._

import scala.collection.mutable.Stack

class WeaveWriter(os : OutputStream) extends writer.Writer with NoConfigurationReaderWriter {

  /**
   * Writer states: Empty and NonEmpty variants tell whether a comma is needed before the next
   * entry, and DanglingName means a key has been written and its value is pending.
   */
  object Scope extends Enumeration {
    type Scope = Value
    val
    EmptyArray,
    NonEmptyArray,
    EmptyHeader,
    NonEmptyHeader,
    EmptyObject,
    DanglingName,
    EmptyAttributes,
    NonEmptyAttributes,
    NonEmptyObject,
    EmptyDocument,
    NonEmptyDocument,
    Closed = Value
  }

  private val writer = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8), true)
  /**
   * A null indent turns off newlines and indentation entirely.
   */
  private var indent: String = "  "
  private var separator: String = ": "
  /**
   * Null means no key is pending; all four deferred fields describe the pending key.
   */
  private var deferredKey: String = _
  private var deferredKeyLocation: LocationCapable = _
  private var deferredNamespace: Option[Namespace] = _
  private var deferredAttributes: Option[Value[NameSeq]] = _

  // Scope's own Value is hidden so that Value keeps meaning the weave model value
  import Scope.{Value => _, _}

  private val stack = new Stack[Scope]
  // The writer starts at the document level with nothing written yet.
  stack.push(EmptyDocument)

  override def close(): Unit = writer.close()

  /**
   * An empty indent gives compact output, so the separator also drops its space, for example
   * {a:1}.
   */
  def setIndent(indent: String): Unit = {
    if (indent.length == 0) {
      this.indent = null
      this.separator = ":"
    } else {
      this.indent = indent
      this.separator = ": "
    }
  }

  /**
   * Index 0 of the stack is its top, so this replaces the current state instead of pushing a new
   * one.
   */
  override def startHeader(location: LocationCapable): Unit = stack(0) = EmptyHeader

  private def endAttributes(location: LocationCapable): Unit = close(location, EmptyAttributes, NonEmptyObject, ")")

  override def defineNamespace(location: LocationCapable, prefix: String, uri: String): Unit = {
    // Each namespace line is preceded by the version line written by writeDeferredHeader.
    writeDeferredHeader()
    writer.write("%namespace ")
    writer.write(prefix)
    writer.write(" ")
    writer.write(uri)
    newline()
    // Marks the header as non-empty so beforeValue writes "---" before the body starts.
    stack(0) = NonEmptyHeader
  }

  def writeDeferredHeader(): Unit = {
    writer.write("%dw 1.0")
    newline()
  }

  private def startAttributes(location: LocationCapable): Unit = {
    // Inside attributes, the same key/value logic as for objects runs, so entries get commas
    // through the EmptyAttributes and NonEmptyObject states.
    stack.push(EmptyAttributes)
    writer.write(" @(")
  }

  private def startObject(location: LocationCapable)(implicit ctx: EvaluationContext): Unit = {
    writeDeferredKey()
    open(location, EmptyObject, "{")
  }

  private def endObject(location: LocationCapable): Unit = close(location, EmptyObject, NonEmptyObject, "}")

  private def endArray(location: LocationCapable): Unit = close(location, EmptyArray, NonEmptyArray, "]")

  private def startArray(location: LocationCapable)(implicit ctx: EvaluationContext): Unit = {
    writeDeferredKey()
    open(location, EmptyArray, "[")
  }

  /**
   * beforeValue runs before the push so the comma or separator is written in the parent's context.
   */
  private def open(location: LocationCapable, scope: Scope, openCh: String): Unit = {
    beforeValue(location)
    stack.push(scope)
    writer.write(openCh)
    writer.flush()
  }

  /**
   * Accepts the top only if it is the empty or non-empty variant of the scope being closed. A
   * non-empty scope gets a newline after the pop, so the closing bracket lines up with its parent,
   * while an empty one closes right away as in "[]".
   */
  private def close(location: LocationCapable, empty: Scope, close: Scope, closeCh: String): Unit = {
    val context: Scope = stack.top
    if (context != empty && context != close) {
      throw new InvalidNestingException(location.location())
    }
    stack.pop()
    if (context == close) {
      newline()
    }
    writer.write(closeCh)
    writer.flush()
  }

  /**
   * Quotes are needed if any listed character appears or the whole key is digits. For example,
   * "first name" and "123" are quoted, but "abc" is not.
   */
  def requiresQuotes(key: String): Boolean = {
    val requireQuotes = "_`~!$%^&*()+=[]\\{}|;:,./<>? \"'#"
    key.exists(requireQuotes.contains(_)) || key.matches("[0-9]+")
  }

  private def writeDeferredKey()(implicit ctx: EvaluationContext): Unit = {
    if (deferredKey != null) {
      beforeKey(deferredKeyLocation)
      deferredNamespace match {
        case Some(ns) =>
          writer.write(ns.prefix)
          writer.write("#")
        case _ =>
      }
      //Here we have to check always when we write a key
      if(requiresQuotes(deferredKey)) {
        writer.write("\"" + deferredKey + "\"")
      } else {
        writer.write(deferredKey)
      }

      // Attributes come after the key name and before the separator. Entries whose value is null
      // are skipped.
      deferredAttributes match {
        case Some(attrs) =>
          startAttributes(deferredKeyLocation)
          attrs.evaluate.foreach { nv =>
            val env = nv.evaluate
            if (!env._2.valueType.isInstanceOf(NullType)) {
              key(env._1, env._1.evaluate, None)
              writeValue(env._2)
            }
          }
          endAttributes(deferredKeyLocation)
        case _ =>
      }
      // Clearing the key makes later calls write no key until key() is called again.
      deferredKey = null
      deferredKeyLocation = null
      deferredNamespace = None
    }
  }

  private def newline(): Unit = {
    if (indent == null) {
      return
    }
    writer.write("\n")
    // One indent per level below the document, so an entry inside a top-level object gets one
    // indent.
    for (i <- 1 until stack.length) {
      writer.write(indent)
    }
  }

  /**
   * A key is allowed only in an object or attribute list. It gets a leading comma if an entry
   * already exists there, and the top becomes DanglingName until its value arrives.
   */
  private def beforeKey(location: LocationCapable): Unit = {
    val value: Scope = stack.top
    if (NonEmptyObject == value) {
      writer.write(",")
    } else if (NonEmptyAttributes == value) {
      writer.write(",")
    } else if (EmptyObject == value) {
    } else if (EmptyAttributes == value) {
    } else {
      throw new InvalidNestingException(location.location())
    }
    newline()
    stack.update(0, Scope.DanglingName)
  }

  /**
   * Decides what goes before a value from the top state. The first value in an array turns it
   * non-empty, and later ones get a comma. A value after a key gets the separator and marks the
   * object non-empty. Any other state, such as a bare value inside an object, is an error.
   */
  private def beforeValue(location: LocationCapable): Unit = {
    stack.top match {
      case NonEmptyHeader =>
        writer.write("---")
        newline()
        stack.update(0, NonEmptyDocument)
      case EmptyDocument | EmptyHeader =>
        stack.update(0, NonEmptyDocument)
      case EmptyArray =>
        stack.update(0, NonEmptyArray)
        newline()
      case NonEmptyArray =>
        writer.append(",")
        newline()
      case Scope.DanglingName =>
        writer.append(separator)
        stack.update(0, NonEmptyObject)
      case _ =>
        throw new InvalidNestingException(location.location())
    }
  }

  private def key(location: LocationCapable, qname: QualifiedName, attributes: Option[Value[NameSeq]]): Unit = {
    deferredKey = qname.name
    deferredKeyLocation = location
    deferredNamespace = qname.namespace
    deferredAttributes = attributes
  }

  /**
   * Nothing is written at the end of the document.
   */
  override def endDocument(location: LocationCapable): Unit = {
  }

  override def result: OutputStream  = os

  /**
   * Appends " as TypeName {...}" holding whichever of class, format, unit and locale the evaluated
   * schema defines. Nothing is written without a schema.
   */
  def writeSchema(t: Type, schema: Option[Value[Schema]])(implicit ctx: EvaluationContext): Unit = {
    schema match {
      case Some(theSchema) =>
        val eschema = theSchema.evaluate
        writer.write(" as ")
        writer.write(t.name)
        writer.write(" {")
        eschema.`class` match {
          case Some(clazz) =>
            writer.write("class: \"")
            writer.write(clazz)
            writer.write("\"")
          case _ =>
        }
        eschema.format match {
          case Some(f) =>
            writer.write("format: \"")
            writer.write(f)
            writer.write("\"")
          case _ =>
        }
        eschema.unit match {
          case Some(f) =>
            writer.write("unit: \"")
            writer.write(f)
            writer.write("\"")
          case _ =>
        }
        eschema.locale match {
          case Some(f) =>
            writer.write("locale: \"")
            writer.write(f)
            writer.write("\"")
          case _ =>
        }
        writer.write("}")
        writer.flush()
      case _ =>
    }
  }

  /**
   * A pending key is written first, so a key recorded by key() always comes before its value.
   * Ranges are coerced to arrays and written through the array path. Object entries record their
   * key and attributes and then recurse. Types not matched by any case are coerced to strings and
   * quoted.
   */
  override def writeValue(v: Value[_])(implicit ctx: EvaluationContext) : Unit = {
    writeDeferredKey()
    v.valueType match {
      case t: Type if t.isInstanceOf(BooleanType) =>
        beforeValue(v)
        writer.write(v.evaluate.toString)
      case t: Type if t.isInstanceOf(NumberType) =>
        beforeValue(v)
        writer.write(StringType.coerce(v).evaluate)
      case t: Type if t.isInstanceOf(NullType) =>
        beforeValue(v)
        writer.write("null")
      case t: Type if t.isInstanceOf(ArrayType) =>
        startArray(v)
        v.evaluate.asInstanceOf[ArraySeq].foreach({ v =>
          writeValue(v)
        })
        endArray(v)
      case t: Type if t.isInstanceOf(RangeType) =>
        writeValue(ArrayType.coerce(v))
      case t: Type if t.isInstanceOf(ArrayType) =>
        startArray(v)
        v.evaluate.asInstanceOf[ArraySeq].foreach({ v =>
          writeValue(v)
        })
        endArray(v)
      case t: Type if t.isInstanceOf(ObjectType) =>
        startObject(v)
        v.evaluate.asInstanceOf[ObjectSeq].foreach({ kv =>
          val ekv = kv.evaluate
          key(ekv._1, ekv._1.evaluate, AttributeHelper.attributes(ekv._1))
          writeValue(ekv._2)
        })
        endObject(v)
      case _ =>
        beforeValue(v)
        val strValue: String = StringType.coerce(v).evaluate
        writeQuoteString(strValue)
    }
    writeSchema(v.valueType, v.schema)
  }

  /**
   * Wraps the string in double quotes and escapes backspace, tab, newline, form feed, carriage
   * return, quote and backslash; other characters are written as they are. For example, a line
   * break becomes the two characters \ and n.
   */
  private def writeQuoteString(strValue: String): Unit = {
    var i: Int = 0
    val len: Int = strValue.length
    writer.write("\"")
    while (i < len) {
      {
        strValue.charAt(i) match {
          case '\b' =>
            writer.write("\\b")
          case '\t' =>
            writer.write("\\t")
          case '\n' =>
            writer.write("\\n")
          case '\f' =>
            writer.write("\\f")
          case '\r' =>
            writer.write("\\r")
          case '\"' =>
            writer.write("\\\"")
          case '\\' =>
            writer.write("\\\\")
          case any =>
            writer.write(any)
        }
      }
      {
        i += 1
        i
      }
    }
    writer.write("\"")
  }

  /**
   * open and close flush on their own, but scalars and header lines may stay buffered until this
   * call or close().
   */
  override def flush() = writer.flush()
}

object WeaveWriter {
  /**
   * Returns the base Writer type, so callers do not see the setIndent and requiresQuotes methods.
   */
  def apply(os : OutputStream): Writer = new WeaveWriter(os)
}

/**
 * Raised from close, beforeKey and beforeValue when a call comes in a state that does not allow
 * it.
 */
class InvalidNestingException(location: Location) extends WriterException(location) {
  override def getMessage: String = "Invalid nesting of values in the weave writer."
}
