/*
 * Raised when a name uses a namespace prefix that no directive declared; the message names the
 * prefix.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.parser.location.Location

class InvalidNamespacePrefixException(override val location: Location, val prefix: String) extends ExecutionException(location) {
  override def getMessage: String = s"No namespace declared for prefix $prefix."
}
