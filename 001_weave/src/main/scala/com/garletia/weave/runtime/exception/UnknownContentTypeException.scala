/*
 * Execution error for an unknown MIME type whose message lists every MIME type accepted by the
 * modules ModuleManager holds.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.module.{DataFormatManager => ModuleManager}
import com.garletia.weave.parser.location.Location

class UnknownContentTypeException(location: Location, mimeType: String) extends ExecutionException(location) {
  override def getMessage: String = {
    // Rebuilt on each call, with each type wrapped in backticks.
    s"Unknown content type `$mimeType`. Supported content types are: " + ModuleManager.modules.flatMap(_.acceptedMimeTypes).map(x => s"`$x`").mkString(", ")
  }
}
