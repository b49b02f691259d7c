/*
 * Adds a bufferSize option to a configurable writer, starting from SeekableStream's buffer size
 * and passing other option names along the stacked setOption chain.
 */
package com.garletia.weave.writer

import com.garletia.weave.engine.ConfigurableReaderWriter
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.{NumberType, Type}
import com.garletia.weave.reader.SeekableStream

trait ConfigurableBufferedWriter extends ConfigurableReaderWriter with BufferedWriter {

  private var _bufferSize: Int = SeekableStream.bufferSize

  override def bufferSize(): Int = _bufferSize

  val bufferOptions: Map[String, Type] = Map(
    "bufferSize" -> NumberType
  )

  override def validOptions(): Map[String, Type] = bufferOptions ++ super.validOptions()

  abstract override def setOption(location: Location, optionName: String, value: Any): Unit = optionName match {
    // The value's text must parse as an Int: "4096" works, while "4096.5" throws
    // NumberFormatException.
    case "bufferSize" => _bufferSize = value.toString.toInt
    case _ => super.setOption(location, optionName, value)
  }
}
