/*
 * Registers XML as a data format by giving its name, its content types, a reader, a writer and the
 * custom types from XmlTypes. Reading goes through XmlDelegatingReader over the SourceProvider.
 * Writing goes through XmlWriter over a resolved output target. Reader and writer options each
 * come from a fresh settings object.
 */
package com.garletia.weave.module.xml

import java.io.{File, FileOutputStream, OutputStream}

import com.garletia.weave.model.types.Type
import com.garletia.weave.module.xml.writer.{XmlTypes, XmlWriter, XmlWriterSettings}
import com.garletia.weave.module._
import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.module.reader.{DefaultAutoPersistedOutputStream, Reader, SourceProvider}
import com.garletia.weave.module.writer.Writer
import com.garletia.weave.module.xml.reader.{XmlDelegatingReader, XmlReaderSettings}

/**
  * Supports Xml extension
  */
class XmlModule extends Module {

  override def name(): String = "Xml"

  override def customTypes(): Seq[Type] = XmlTypes.types

  /**
   * Resolves the target in the same order as for JSON: an OutputStream is used as given, a File is
   * opened for writing, and None falls back to a DefaultAutoPersistedOutputStream.
   */
  override def writer(target: Option[Any]): Writer = {
    target match {
      case Some(os: OutputStream) => XmlWriter(os)
      case Some(f : File) => XmlWriter(new FileOutputStream(f))
      case None => XmlWriter(new DefaultAutoPersistedOutputStream())
      // This case only receives Some of an unsupported value because None is matched above, so
      // target.get cannot throw here.
      case _ => throw new InvalidTargetException(s"Unable to create xml writer out of ${target.get}")
    }
  }

  override def reader(source : SourceProvider) : Reader = XmlDelegatingReader(source)

  override def contentTypes(): Seq[String] = Seq("application/xml", "text/xml")

  override def readerOptions(): Map[String, ModuleOption] = new XmlReaderSettings().toModuleOptions()

  override def writerOptions(): Map[String, ModuleOption] = new XmlWriterSettings().toModuleOptions
}
