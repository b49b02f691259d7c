package com.garletia.weave.module.writer

import java.nio.charset.Charset

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.LocationCapable

object WriterHelper {

  /**
    * Writes the value as a whole document and gives the writer's result with the charset it was
    * written in.
    */
  def write(writer: Writer, value: Value[_], location: LocationCapable, ctx: EvaluationContext): (Any, Charset) = {
    writer.startDocument(location)
    writer.writeValue(value)(ctx)
    writer.endDocument(location)
    (writer.result, charset(writer))
  }

  def charset(writer: Writer): Charset = writer.settings match {
    case e: ConfigurableEncoding => e.charset
    case _ => Charset.defaultCharset()
  }
}
