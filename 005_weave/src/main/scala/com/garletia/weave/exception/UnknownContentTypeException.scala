/*
 * Located error that names a MIME type and the default MIME types of DataFormatManager's modules.
 */
package com.garletia.weave.exception

import com.garletia.weave.module.DataFormatManager
import com.garletia.weave.parser.location.Location

class UnknownContentTypeException(location: Location,
                                  mimeType: String) extends ExecutionException(location) {

  /**
   * The module list is read each time the message is built.
   */
  override def getMessage: String = s"Unknown content type `$mimeType`. Supported content types are: " +
    s"${DataFormatManager.modules.map(f => f.defaultMimeType).map(m => s"`$m`").mkString(", ")}"
}
