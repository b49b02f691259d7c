package com.garletia.weave.module.xml

import java.io.{File, FileOutputStream, OutputStream}

import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.module.reader.{DefaultAutoPersistedOutputStream, Reader, SourceProvider}
import com.garletia.weave.module.writer.Writer
import com.garletia.weave.module.xml.reader.{XmlDelegatingReader, XmlReaderSettings}
import com.garletia.weave.module.xml.writer.{XmlWriter, XmlWriterSettings}
import com.garletia.weave.module.{DataFormat, InvalidTargetException, MimeType}

class XmlDataFormat extends DataFormat {

  /**
    * Name of the data format
    */
  override def name(): String = "Xml"

  /**
    * Generates a new instance of a writer for the data format
    *
    * @return a Writer
    */
  override def writer(target:Option[Any]): Writer = target match {
    case Some(os:OutputStream) => XmlWriter(os)
    // Opening the stream creates or truncates the file, and the writer receives the only reference
    // to it.
    case Some(f:File)          => XmlWriter(new FileOutputStream(f))
    case None                  => XmlWriter(new DefaultAutoPersistedOutputStream())
    // None is matched above, so target.get here always holds a value of an unsupported type, which
    // is rejected.
    case _                     => throw new InvalidTargetException(s"Unable to create xml writer out of ${target.get}")
  }

  /**
    * Generates a new instance of a reader for the data format
    *
    * @return a Reader
    */
  override def reader(source: SourceProvider): Reader = XmlDelegatingReader(source)

  /**
    * Defines the default mime type for a specific data format. This is used
    * when writing the results of a transformation.
    */
  override def defaultMimeType(): MimeType = new MimeType("application", "xml")

  /**
   * Options are listed from a freshly constructed settings object, so they reflect its defaults.
   */
  override def readerOptions(): Map[String, ModuleOption] = {
    new XmlReaderSettings().toModuleOptions
  }

  override def writerOptions(): Map[String, ModuleOption] = {
    new XmlWriterSettings().toModuleOptions
  }

  /**
    * List of mime types that the data format understands.
    */
  override def acceptedMimeTypes(): Seq[MimeType] = Seq(new MimeType("*", "xml"), new MimeType("*", "*+xml"))
}
