/*
 * Writes an object or array value as CSV text to an output stream through a lazily created
 * buffered writer. writeValue wraps a single object in a one-element iterator or coerces an array
 * to its elements. writeCSV then writes an optional header taken from the first record's keys,
 * followed by one line per record. Entries may be quoted and escaped according to the settings,
 * and a null entry adds no text between the optional quotes. Settings should be configured before
 * the first write, because the writer and the escaper read them when they are first used.
 */
package com.garletia.weave.reader.csv

import java.io.{BufferedWriter, OutputStream, OutputStreamWriter}

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.types.{ArrayType, NullType, ObjectType, StringType}
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.{CSVModule, Module}
import com.garletia.weave.reader.csv.parser.{CSVValueEscape, CSVWriterSettings}
import com.garletia.weave.writer.{ConfigurableBufferSize, ConfigurableEncoding, Writer}

class CSVWriter(os: OutputStream) extends Writer {

  override def module: Module = new CSVModule()

  override def result: Any = os

  override def writeValue(value: Value[_])(implicit ctx: EvaluationContext): Unit = {
    // A value that is neither an object nor an array matches no case and raises a MatchError.
    value match {
      case _ if value.valueType(ctx).isInstanceOf(ObjectType) => {
        writeCSV(Iterator[Value[_]](value))
      }
      case _ if value.valueType(ctx).isInstanceOf(ArrayType) => {
        writeCSV(ArrayType.coerce(value).evaluate)
      }
    }
  }

  override def endDocument(location: LocationCapable): Unit = {
    writer.flush()
  }

  def writeHeader(value: Value[_])(implicit ctx: EvaluationContext) = {
    val evaluate: ObjectSeq = ObjectType.coerce(value).evaluate
    var first = true
    evaluate.foreach { (kvv) =>
      val name: String = kvv.evaluate._1.evaluate.name
      if (!first)
        writer.write(separator)
      if (settings.quoteHeader)
        writer.write("\"" + name + "\"")
      else
        writer.write(name)

      first = false
    }
    writer.write(settings.lineSeparator)
  }

  def writeCSV(iterator: Iterator[Value[_]])(implicit ctx: EvaluationContext): Unit = {
    var first = true
    while (iterator.hasNext) {
      var value: Value[_] = iterator.next().materialize
      // Only the first record's keys become the header; later records are written by the order of
      // their values alone.
      if (settings.header && first) {
        value = value.materialize
        writeHeader(value)
      }
      writeRecord(ArrayType.coerce(value).evaluate)
      first = false
    }
  }

  def writeEntry(value: Value[_])(implicit ctx: EvaluationContext): Unit = {
    if (settings.quoteValues)
      writer.write(settings.quote)
    if (!value.valueType(ctx).isInstanceOf(NullType)) {
      val stringValue: String = StringType.coerce(value, value.schema).evaluate
      if (settings.quoteValues)
        writer.write(csvEscape.escapeQuotedString(stringValue))
      else
        writer.write(csvEscape.escapeUnquotedString(stringValue))
    }
    if (settings.quoteValues)
      writer.write(settings.quote)
  }

  def writeRecord(iterator: Iterator[Value[_]])(implicit ctx: EvaluationContext): Unit = {
    var index = 0
    while (iterator.hasNext) {
      val entry: Value[_] = iterator.next()
      // The separator goes before every entry except the first, so entries a, b and c with a comma
      // separator are written as a,b,c.
      if (index > 0)
        writer.write(separator)
      writeEntry(entry)
      index += 1
    }
    writer.write(settings.lineSeparator)
  }

  def separator = settings.separator

  override def close(): Unit = writer.close()

  override def flush(): Unit = writer.flush()

  val settings = new CSVWriterSettings with ConfigurableBufferSize with ConfigurableEncoding {}

  /**
   * This is lazy so that the charset and buffer size are read from settings at the first write,
   * not at construction.
   */
  lazy val writer = new BufferedWriter(new OutputStreamWriter(os, settings.charset), settings.bufferSize)

  lazy val csvEscape = new CSVValueEscape(settings)

}
