// A plain stand-in for the ESB host's typed values, data types and media types, not the real
// thing: only the members the expression language (012) and its host example call.
package org.mule.runtime.api.metadata

import java.nio.charset.Charset
import java.util.Optional

class TypedValue[T](value: T, dataType: DataType) {
  def getValue: T = value

  def getDataType: DataType = dataType
}

class DataType private (javaType: Class[_], mediaType: MediaType) {
  def getType: Class[_] = javaType

  def getMediaType: MediaType = mediaType
}

object DataType {
  def builder(): Builder = new Builder

  /**
   * Without a media type the data type takes any media type.
   */
  class Builder {
    private var javaType: Class[_] = classOf[AnyRef]
    private var mediaType: MediaType = MediaType.ANY

    def fromType(javaType: Class[_]): Builder = { this.javaType = javaType; this }

    def fromObject(value: Any): Builder = fromType(if (value == null) classOf[AnyRef] else value.getClass)

    def mediaType(mediaType: String): Builder = { this.mediaType = MediaType.parse(mediaType); this }

    def charset(charset: Charset): Builder = { mediaType = mediaType.withCharset(charset); this }

    def build(): DataType = new DataType(javaType, mediaType)
  }
}

/**
 * A media type such as `application/json; charset=UTF-8`: type, subtype and parameters.
 */
class MediaType private (primaryType: String, subType: String, parameters: Seq[(String, String)]) {
  def withoutParameters(): MediaType = new MediaType(primaryType, subType, Nil)

  def withCharset(charset: Charset): MediaType = new MediaType(primaryType, subType, parameters.filterNot(_._1 == "charset") :+ ("charset" -> charset.name))

  def getParameter(name: String): String = parameters.collectFirst { case (key, value) if key == name.toLowerCase => value }.orNull

  def getCharset(): Optional[Charset] = Option(getParameter("charset")) match {
    case Some(name) => Optional.of(Charset.forName(name))
    case None => Optional.empty()
  }

  def toRfcString: String = (s"$primaryType/$subType" +: parameters.map { case (key, value) => s"$key=$value" }).mkString("; ")

  override def toString: String = toRfcString
}

object MediaType {
  val ANY: MediaType = create("*", "*")

  def create(primaryType: String, subType: String): MediaType = new MediaType(primaryType.toLowerCase, subType.toLowerCase, Nil)

  def parse(mediaType: String): MediaType = {
    val parts = mediaType.split(";").map(_.trim)
    val Array(primaryType, subType) = parts.head.split("/", 2)
    val parameters = parts.tail.filter(_.contains("=")).map { parameter =>
      val Array(key, value) = parameter.split("=", 2)
      key.trim.toLowerCase -> value.trim
    }
    new MediaType(primaryType.toLowerCase, subType.toLowerCase, parameters)
  }
}
