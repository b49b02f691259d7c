package com.garletia.weave.writer

import java.nio.charset.Charset

import com.garletia.weave.engine.ConfigurableReaderWriter
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.{StringType, Type}

import scala.util.Try

/**
  * This trait allows to set in writers that use Streams the encoding used to write elements
  * as Strings or chars
  */
trait ConfigurableEncodingWriter extends ConfigurableReaderWriter with EncodableWriter {

  /**
   * Uses the JVM default charset until the "encoding" option is set.
   */
  private var _charset: Charset = Charset.defaultCharset()

  def encoding(): Charset = _charset

  val encodingOptions: Map[String, Type] = Map(
    "encoding" -> StringType
  )

  override def validOptions(): Map[String, Type] = encodingOptions ++ super.validOptions()

  abstract override def setOption(location: Location, optionName: String, value: Any): Unit = optionName match {
    case "encoding" => _charset =
        // Any lookup failure, for an illegal or unsupported name, is rethrown with the option's
        // location.
        Try(Charset.forName(value.toString))
          .getOrElse(throw new UnsupportedCharsetException(location, value.toString))
    case _ => super.setOption(location, optionName, value)
  }

}
