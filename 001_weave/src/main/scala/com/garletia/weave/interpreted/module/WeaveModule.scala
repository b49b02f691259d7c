/*
 * Plugs the weave text format into the module system as a DataFormat, handing reads to WeaveReader
 * and writes to WeaveWriter. The writer's sink is chosen from the target's runtime type. It
 * accepts application/dw and text/dw content types and declares no reader or writer options.
 */
package com.garletia.weave.interpreted.module

import java.io.{ByteArrayOutputStream, File, FileOutputStream, OutputStream}

import com.garletia.weave.module.{DataFormat, InvalidTargetException, MimeType}
import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.module.reader.{Reader, SourceProvider}
import com.garletia.weave.module.writer.Writer

class WeaveModule extends DataFormat {

  override def name = WeaveModule.name

  override def writer(target: Option[Any]) : Writer = {
    target match {
      case Some(os:OutputStream) =>  WeaveWriter (os)
      // Opens a new stream on the file, which creates it or truncates existing content.
      case Some(f:File)  =>  WeaveWriter (new FileOutputStream(f))
      case None => WeaveWriter(new ByteArrayOutputStream())
      // Any other target, such as a path string, is rejected; target.get cannot fail here because
      // None matched above.
      case _ =>  throw new InvalidTargetException(s"Unable to create weave writer out of ${target.get}")
    }
  }

  override def reader(source: SourceProvider) : Reader = WeaveReader(source)

  override def defaultMimeType(): MimeType = new MimeType("application", "dw")

  override def acceptedMimeTypes(): Seq[MimeType] = Seq(new MimeType("application", "dw"), new MimeType("text", "dw"))

  override def readerOptions : Map[String, ModuleOption] = Map()

  override def writerOptions : Map[String, ModuleOption] = Map()
}

object WeaveModule {
  val name = "weave"
}

/**
 * The language's own text form, found by content type application/dw.
 */
class WeaveDataFormat extends WeaveModule
