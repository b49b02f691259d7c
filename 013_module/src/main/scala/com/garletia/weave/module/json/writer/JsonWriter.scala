/*
 * Serializes a value tree as JSON text onto an output stream. writeValue dispatches on the value's
 * type and recurses through writeArray and writeObject. Those methods share the depth counter,
 * which sets the indentation and tells when a value is at the top level. Only one root value may
 * be written; a second value at depth zero throws. Output goes through a lazily built buffered
 * writer, so options must be set before the first write, and endDocument or flush is needed before
 * bytes reach the stream.
 */
package com.garletia.weave.module.json.writer

import java.io.{BufferedWriter, OutputStream, OutputStreamWriter}

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{KeyValuePair, QualifiedName}
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.option.{BooleanModuleOption, ModuleOption, Settings}
import com.garletia.weave.module.writer.{ConfigurableBufferSize, ConfigurableEncoding, IndentableWriter, Writer}
import com.garletia.weave.parser.location.LocationCapable

import scala.collection.mutable

object JsonWriter {
  def apply(os: OutputStream): Writer = new JsonWriter(os)
}

class JsonWriter(os: OutputStream) extends Writer {

  /**
   * Holds encoding, buffer size, indent and duplicateKeyAsArray. Indent and duplicateKeyAsArray
   * are read on every use, but charset and buffer size are fixed once the buffered writer is first
   * built.
   */
  override val settings: JsonWriterSettings = new JsonWriterSettings

  /**
    * Lazy, so charset and bufferSize are read at the first write, after the options are set.
    */
  lazy val writer = new BufferedWriter(new OutputStreamWriter(os, settings.charset), settings.bufferSize)

  /**
   * Nesting level: it is raised inside each array or object, so zero means the next value is a
   * document root. It is also the number of two-space indents that newLine writes.
   */
  private var depth = 0
  private var rootWritten = false

  /**
   * Returns the stream itself rather than text, so callers read what was written from the stream
   * they passed in.
   */
  override def result: Any = os

  override def writeValue(value: Value[_])(implicit ctx: EvaluationContext): Unit = {
    // Only one value may stand at the top of a document.
    if (depth == 0) {
      if (rootWritten) throw new JsonInvalidStructureException(value.location())
      rootWritten = true
    }
    val tpe = value.valueType
    // The cases are tried in order, and a type matching none of them is coerced to a string and
    // written quoted.
    tpe match {
      case t if t.isInstanceOf(NullType) => writer.write("null")
      case t if t.isInstanceOf(StringType) => writeString(StringType.coerce(value).evaluate)
      case t if t.isInstanceOf(NumberType) => writer.write(NumberType.coerce(value).evaluate.toString)
      case t if t.isInstanceOf(BooleanType) => writer.write(BooleanType.coerce(value).evaluate.toString)
      case t if t.isInstanceOf(ObjectType) => writeObject(value)
      // Ranges are written as JSON arrays, the same as arrays.
      case t if t.isInstanceOf(ArrayType) || t.isInstanceOf(RangeType) => writeArray(value)
      case _ => writeString(StringType.coerce(value).evaluate)
    }
  }

  private def writeArray(value: Value[_])(implicit ctx: EvaluationContext): Unit = {
    val elements = ArrayType.coerce(value).evaluate
    writer.write('[')
    depth += 1
    var first = true
    // A comma goes before every element except the first, so an empty array comes out as [] with
    // no line break inside.
    while (elements.hasNext) {
      if (!first) writer.write(',')
      newLine()
      writeValue(elements.next())
      first = false
    }
    depth -= 1
    // With indent on, a non-empty array closes on its own line at the outer depth; for example,
    // [1] at the top level gives "[", a new line, two spaces and 1, then a new line and "]".
    if (!first) newLine()
    writer.write(']')
  }

  /**
    * Pairs sharing a key are written once, as an array of their values, when duplicateKeyAsArray is
    * on; otherwise the second one fails.
    */
  private def writeObject(value: Value[_])(implicit ctx: EvaluationContext): Unit = {
    // Insertion-ordered, so each key is written at the place of its first appearance even when
    // later repeats are gathered into its group.
    val groups = mutable.LinkedHashMap[String, mutable.ArrayBuffer[Value[_]]]()
    ObjectType.coerce(value).evaluate.foreach { kvp =>
      val pair: KeyValuePair = kvp.evaluate
      val name = keyName(pair._1.evaluate)
      groups.get(name) match {
        // A repeated key adds to the first key's group instead of making a new member; for
        // example, {a:t, a:u, b:v} becomes {"a":["t","u"],"b":"v"}.
        case Some(values) if settings.duplicateKeyAsArray => values += pair._2
        case Some(_) => throw new JsonDuplicateKeyException(pair._1.location())
        case None => groups.put(name, mutable.ArrayBuffer[Value[_]](pair._2))
      }
    }
    writer.write('{')
    depth += 1
    var first = true
    groups.foreach {
      case (name, values) =>
        if (!first) writer.write(',')
        newLine()
        writeString(name)
        writer.write(if (settings.indent) ": " else ":")
        // A key seen once has its value written as it is; only repeated keys are wrapped in an
        // array.
        if (values.size == 1) {
          writeValue(values.head)
        } else {
          writer.write('[')
          depth += 1
          values.zipWithIndex.foreach {
            case (v, index) =>
              if (index > 0) writer.write(',')
              newLine()
              writeValue(v)
          }
          depth -= 1
          newLine()
          writer.write(']')
        }
        first = false
    }
    depth -= 1
    if (!first) newLine()
    writer.write('}')
  }

  /**
   * Keeps only the name part of the qualified name, so keys with equal names are grouped together.
   */
  private def keyName(name: QualifiedName): String = name.name

  private def newLine(): Unit = {
    if (settings.indent) {
      writer.write('\n')
      writer.write("  " * depth)
    }
  }

  private def writeString(str: String): Unit = {
    writer.write('"')
    str.foreach {
      case '"' => writer.write("\\\"")
      case '\\' => writer.write("\\\\")
      case '\n' => writer.write("\\n")
      case '\r' => writer.write("\\r")
      case '\t' => writer.write("\\t")
      case '\b' => writer.write("\\b")
      case '\f' => writer.write("\\f")
      case c if c < ' ' => writer.write(f"\\u${c.toInt}%04x")
      case c => writer.write(c)
    }
    writer.write('"')
  }

  /**
   * Only flushes; the stream is closed only by close.
   */
  override def endDocument(location: LocationCapable): Unit = writer.flush()

  override def flush(): Unit = writer.flush()

  override def close(): Unit = writer.close()
}

class JsonWriterSettings extends Settings with ConfigurableEncoding with IndentableWriter with ConfigurableBufferSize {

  /**
   * On by default. When false, writeObject throws JsonDuplicateKeyException at the second
   * occurrence of a key.
   */
  var duplicateKeyAsArray: Boolean = true

  override def toModuleOptions(): Map[String, ModuleOption] = {
    super.toModuleOptions + BooleanModuleOption("duplicateKeyAsArray", dflt = true, "Writes the values of repeated keys as one array.")
  }
}
