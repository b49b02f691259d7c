/*
 * Parse error raised when a namespace prefix is declared twice; the message names the prefix.
 */
package com.garletia.weave.parser.exception

import com.garletia.weave.parser.location.Location
import com.garletia.weave.parser.ParseException

class DuplicateNamespacePrefixException(location:Location, prefix: String) extends ParseException(s"The prefix $prefix is already being used", location)
