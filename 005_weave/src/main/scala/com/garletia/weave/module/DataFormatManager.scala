/*
 * Finds data formats registered as Java services on this object's class loader, matching them by
 * name or by MIME type.
 */
package com.garletia.weave.module

import _root_.java.util.ServiceLoader

object DataFormatManager {

  val serviceLoader = ServiceLoader.load(classOf[DataFormat], getClass.getClassLoader)

  import scala.collection.JavaConversions._

  /**
   * Lazy, so the service lookup runs on first use and the resulting list is then reused.
   */
  lazy val modules: Seq[DataFormat] = iterableAsScalaIterable[DataFormat](serviceLoader).toIterator.toSeq

  def byName(id: String) = {
    // The comparison ignores case, and the first match in discovery order wins; an unknown name
    // throws with the available names.
    modules.find((x) => x.name.toLowerCase.equals(id.toLowerCase)) match {
      case Some(s) => s
      case _ => throw new InvalidModuleException(id, modules.map(_.name()))
    }
  }

  def byContentType(contentType: String): Option[DataFormat] = {
    val mimeType: MimeType = MimeType.fromSimpleString(contentType)
    // The first format that has any accepted type including the parsed type wins; returns None
    // when no format matches.
    modules.find { x => x.acceptedMimeTypes.find(y => y.includes(mimeType)).isDefined }
  }
}
