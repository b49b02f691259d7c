/*
 * Builds the writer for a content type's data format; an unknown content type throws at get.
 */
package com.garletia.weave.module.writer

import com.garletia.weave.module.DataFormatManager

object WriterFactory {

  def writer(contentType:String):Writer =  DataFormatManager.byContentType(contentType).get.writer(None)
}
