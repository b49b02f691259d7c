/*
 * Lists, for Java callers, each registered data format module's default mime type as a string.
 */
package com.garletia.weave.lang

import com.garletia.weave.module.DataFormatManager

import scala.collection.JavaConverters._

object ModuleMimeTypesAPI {

  def mimeTypes(): java.util.List[String] = {
    DataFormatManager.modules.map(_.defaultMimeType().toString).asJava
  }
}
