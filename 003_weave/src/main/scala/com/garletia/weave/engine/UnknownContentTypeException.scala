/*
 * Reports an unrecognized MIME type, and its message lists every content type from the modules in
 * ModuleManager, each in backticks and separated by commas.
 */
package com.garletia.weave.engine

import com.garletia.weave.model.location.Location
import com.garletia.weave.module.ModuleManager

class UnknownContentTypeException(location: Location, mimeType: String) extends ExecutionException(location) {

  override def getMessage(): String = s"Unknown content type `$mimeType`. Supported content types are: " +
    s"${ModuleManager.modules.flatMap(_.contentTypes).map(x => s"`$x`").mkString(", ")}"
}
