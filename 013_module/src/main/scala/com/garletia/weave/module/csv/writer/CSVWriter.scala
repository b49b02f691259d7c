/*
 * Writes values as CSV: an object becomes one record, and an array becomes one record per element.
 * Fields go out in order, separated by settings.separator, and each record ends with
 * lineSeparator. If header is set, the first element's keys are written as a header line before
 * it. Output passes through a lazily created BufferedWriter built from charset and bufferSize, so
 * those settings take effect only if set before the first write; endDocument just flushes.
 */
package com.garletia.weave.module.csv.writer

import java.io.{BufferedWriter, OutputStream, OutputStreamWriter}

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{ArrayType, NullType, ObjectType, StringType}
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.csv.reader.parser.{CSVValueEscape, CSVWriterSettings}
import com.garletia.weave.module.writer.{ConfigurableBufferSize, ConfigurableEncoding, Writer}
import com.garletia.weave.parser.location.LocationCapable

class CSVWriter(os: OutputStream) extends Writer {

  val settings = new CSVWriterSettings with ConfigurableBufferSize with ConfigurableEncoding {}

  override def result: Any = os

  lazy val writer = new BufferedWriter(new OutputStreamWriter(os, settings.charset), settings.bufferSize)

  lazy val csvEscape = new CSVValueEscape(settings)

  override def writeValue(value: Value[_])(implicit ctx: EvaluationContext): Unit = {
    value match {
      case _ if value.valueType.isInstanceOf(ObjectType) =>
		writeCSV(Iterator[Value[_]](value))
      case _ if value.valueType.isInstanceOf(ArrayType) =>
		writeCSV(ArrayType.coerce(value).evaluate)
    }
  }

  override def endDocument(location: LocationCapable): Unit = {
    writer.flush()
  }

  def writeHeader(value: Value[_])(implicit ctx: EvaluationContext): Unit = {
    var first = true
	ObjectType.coerce(value).evaluate foreach {
      kvv =>
        val name: String = kvv.evaluate._1.evaluate.name
		if (!first) {
          writer.write(separator)
        }
		if (settings.quoteHeader) {
          // Header names are wrapped in literal double quotes regardless of settings.quote.
          writer.write(s""""${name}"""")
        } else {
          writer.write(name)
        }
        first = false
    }
    writer.write(settings.lineSeparator)
  }

  def writeCSV(iterator: Iterator[Value[_]])(implicit ctx: EvaluationContext): Unit = {
    var first = true
    while (iterator.hasNext) {
      var value = iterator.next().materialize
	  // Only the first record supplies header names; later records are not checked against them.
	  if (settings.header && first) {
        value = value.materialize
        writeHeader(value)
      }
      writeRecord(ArrayType.coerce(value).evaluate)
      first = false;
    }
  }

  def writeEntry(value: Value[_])(implicit ctx: EvaluationContext): Unit = {
	// With quoteValues on, a null writes an empty quoted field; with it off, a null writes nothing
	// between separators.
	if (settings.quoteValues) {
      writer.write(settings.quote)
    }
	if (!value.valueType.isInstanceOf(NullType)) {
      val stringValue: String = StringType.coerce(value, value.schema).evaluate
      if (settings.quoteValues) {
		writer.write(this.csvEscape.escapeQuotedString(stringValue))
      }
      else {
		writer.write(this.csvEscape.escapeUnquotedString(stringValue))
      }
    }
	if (settings.quoteValues) {
      writer.write(settings.quote)
    }
  }

  def writeRecord(iterator: Iterator[Value[_]])(implicit ctx: EvaluationContext): Unit = {
	var index: Int = 0
    while (iterator.hasNext) {
      val entry: Value[_] = iterator.next()
	  // A separator precedes every field but the first, and an empty record still writes a line
	  // separator.
	  if (index > 0) {
        writer.write(separator)
      }
      writeEntry(entry)
      index += 1
    }
    writer.write(settings.lineSeparator)
  }

  def separator: Char = {
    settings.separator
  }

  override def close(): Unit = writer.close()

  override def flush(): Unit = writer.flush()
}
