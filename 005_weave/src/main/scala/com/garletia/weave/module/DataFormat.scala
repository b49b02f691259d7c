/*
 * Describes a pluggable data format, found by name or MIME type, that builds readers and writers
 * configured through separate option maps.
 */
package com.garletia.weave.module

import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.module.reader.{Reader, SourceProvider}
import com.garletia.weave.module.writer.Writer

trait DataFormat {

  /**
   * Formats count as streamable unless they override this.
   */
  def streamable(): Boolean = true

  def name(): String

  def defaultMimeType(): MimeType

  def acceptedMimeTypes(): Seq[MimeType]

  def reader(source : SourceProvider): Reader

  def writer(target : Option[Any]): Writer

  def readerOptions() : Map[String, ModuleOption]

  def writerOptions() : Map[String, ModuleOption]
}

object DataFormat {

  /**
   * Option key for character encoding that formats can share.
   */
  val ENCODING_OPTION = "encoding"

}
