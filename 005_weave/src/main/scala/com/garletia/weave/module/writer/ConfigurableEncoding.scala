/*
 * Gives writers a mutable encoding name, starting as the platform default charset, and adds the
 * string option "encoding" to the inherited option map. The charset method resolves the name on
 * every call, and an unsupported or malformed name raises UnsupportedCharsetException with an
 * unknown location.
 */
package com.garletia.weave.module.writer

import java.nio.charset.Charset

import com.garletia.weave.module.option.{ModuleOption, Settings, StringModuleOption}
import com.garletia.weave.parser.location.UnknownLocation

import scala.util.Try

trait ConfigurableEncoding extends Settings{

  var encoding: String = Charset.defaultCharset().name()

  /**
    * Determines the Charset of this writer
    */
  def charset: Charset = Try(Charset.forName(encoding)).getOrElse(throw new UnsupportedCharsetException(UnknownLocation, encoding))

  abstract override def toModuleOptions: Map[String, ModuleOption] = {
    super.toModuleOptions + StringModuleOption("encoding", Charset.defaultCharset().name())
  }
}
