/*
 * Registers JSON as a data format by giving its name, its two content types, a reader and a
 * writer. Reading wraps the SourceProvider in a JsonReader. Writing wraps an output target in a
 * JsonWriter. Writer options come from a fresh JsonWriterSettings, and there are no reader
 * options.
 */
package com.garletia.weave.module.json

import java.io._

import com.garletia.weave.module._
import com.garletia.weave.module.json.reader.JsonReader
import com.garletia.weave.module.json.writer.{JsonWriter, JsonWriterSettings}
import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.module.reader.{DefaultAutoPersistedOutputStream, Reader, SourceProvider}
import com.garletia.weave.module.writer.Writer

/**
  * Supports Json extension
  */
class JsonModule extends Module {

  override def name(): String = "Json"

  /**
   * An OutputStream is used as given and a File is opened through a new FileOutputStream. No
   * target means a DefaultAutoPersistedOutputStream, and any other value throws
   * InvalidTargetException naming it.
   */
  override def writer(target: Option[Any]): Writer = {
    target match {
      case Some(os: OutputStream) => JsonWriter(os)
      case Some(f : File) => JsonWriter(new FileOutputStream(f))
      case None => JsonWriter(new DefaultAutoPersistedOutputStream())
      case _ => throw new InvalidTargetException(s"Unable to create json writer out of ${target.get}")
    }
  }

  override def reader(source : SourceProvider) : Reader = JsonReader(source)

  override def contentTypes(): Seq[String] = Seq("application/json", "text/json")

  override def readerOptions(): Map[String, ModuleOption] = Map()

  override def writerOptions(): Map[String, ModuleOption] = new JsonWriterSettings().toModuleOptions
}
