/*
 * Registers CSV under the name "csv". The default media type is application/csv, and any media
 * type with the csv subtype is accepted. Reading goes through CSVReader and writing through
 * CSVWriter. Reader and writer options come from new, default settings objects on each call.
 */
package com.garletia.weave.module.csv

import java.io.{File, FileOutputStream, OutputStream}

import com.garletia.weave.module._
import com.garletia.weave.module.csv.reader.CSVReader
import com.garletia.weave.module.csv.reader.parser.{CSVSettings, CSVWriterSettings}
import com.garletia.weave.module.csv.writer.CSVWriter
import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.module.reader.{DefaultAutoPersistedOutputStream, Reader, SourceProvider}
import com.garletia.weave.module.writer.Writer

/**
  * Supports CSV extension
  */
class CSVDataFormat extends DataFormat {

  override def name(): String = "csv"

  /**
   * An OutputStream target is used as it is and a File is opened for writing. No target gives an
   * auto-persisted stream, and any other target throws an InvalidTargetException naming it.
   */
  override def writer(target: Option[Any]): Writer = {
    target match {
      case Some(os: OutputStream) => new CSVWriter(os)
      case Some(f : File) => new CSVWriter(new FileOutputStream(f))
      case None => new CSVWriter(new DefaultAutoPersistedOutputStream())
      case _ => throw new InvalidTargetException(s"Unable to create csv writer out of ${target.get}")
    }
  }

  override def reader(source : SourceProvider) : Reader = CSVReader(source)

  override def defaultMimeType(): MimeType = new MimeType("application", "csv")

  /**
   * The "*" main type lets text/csv, application/csv and similar types all select this format.
   */
  override def acceptedMimeTypes(): Seq[MimeType] = Seq(new MimeType("*", "csv"))

  override def readerOptions(): Map[String, ModuleOption] = new CSVSettings().toModuleOptions

  override def writerOptions(): Map[String, ModuleOption] = new CSVWriterSettings().toModuleOptions
}
