/*
 * Plugs JSON into the module's format layer. It reports the format's name and its default and
 * accepted MIME types, and it hands out a JsonReader over a source provider or a JsonWriter over a
 * target. Writer options come from a default JsonWriterSettings, and the reader takes none.
 */
package com.garletia.weave.module.json

import java.io.{File, FileOutputStream, OutputStream}

import com.garletia.weave.module.json.reader.JsonReader
import com.garletia.weave.module.json.writer.{JsonWriterSettings, JsonWriter}
import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.module.reader.{DefaultAutoPersistedOutputStream, Reader, SourceProvider}
import com.garletia.weave.module.writer.Writer
import com.garletia.weave.module.{DataFormat, InvalidTargetException, MimeType}

class JsonDataFormat extends DataFormat {

  override def name(): String = "Json"

  /**
   * A stream is written to as given, and a file is opened for output. No target means an
   * auto-persisted default stream, and any other value is rejected, so the get in the last case
   * always has a value.
   */
  override def writer(target: Option[Any]): Writer = target match {
    case Some(os: OutputStream) => JsonWriter(os)
    case Some(file: File) => JsonWriter(new FileOutputStream(file))
    case None => JsonWriter(new DefaultAutoPersistedOutputStream())
    case _ => throw new InvalidTargetException(s"Unable to create json writer out of ${target.get}")
  }

  override def reader(source: SourceProvider): Reader = JsonReader(source)

  override def defaultMimeType(): MimeType = new MimeType("application", "json")

  override def acceptedMimeTypes(): Seq[MimeType] = Seq(new MimeType("*", "json"), new MimeType("*", "*+json"))

  override def readerOptions(): Map[String, ModuleOption] = Map()

  override def writerOptions(): Map[String, ModuleOption] = new JsonWriterSettings().toModuleOptions
}
