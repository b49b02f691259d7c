/*
 * Declares the java format, which reads Java objects into values and writes values back as Java
 * objects, resolving classes through a class loader. It offers no reader or writer options and
 * reports itself as not streamable.
 */
package com.garletia.weave.module.pojo

import com.garletia.weave.module.pojo.writer.JavaWriter
import com.garletia.weave.module._
import com.garletia.weave.module.option.ModuleOption
import com.garletia.weave.module.pojo.reader.JavaReader
import com.garletia.weave.module.reader.{Reader, SourceProvider}
import com.garletia.weave.module.writer.Writer

class JavaDataFormat extends DataFormat {

  override def name(): String = "java"

  /**
   * A target, when given, must be a ClassLoader. With no target the thread's context loader is
   * used, and any other target throws InvalidTargetException.
   */
  override def writer(target: Option[Any]): Writer = target match {
    case Some(cl: ClassLoader) => new JavaWriter(cl)
    case None => new JavaWriter(Thread.currentThread().getContextClassLoader)
    case _ => throw new InvalidTargetException(s"Unable to create Java writer out of ${target.get}")
  }

  override def reader(source : SourceProvider) : Reader = new JavaReader(source.underling)

  override def defaultMimeType(): MimeType = new MimeType("application", "java")

  override def acceptedMimeTypes(): Seq[MimeType] = Seq(defaultMimeType())

  override def readerOptions(): Map[String, ModuleOption] = Map()

  override def writerOptions(): Map[String, ModuleOption] = Map()

  override def streamable(): Boolean = false
}

object JavaDataFormat extends JavaDataFormat
