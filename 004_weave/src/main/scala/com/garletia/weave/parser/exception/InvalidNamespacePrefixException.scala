/*
 * Parse error for a prefix#name whose prefix no %namespace directive declared; it carries the
 * location.
 */
package com.garletia.weave.parser.exception

import com.garletia.weave.parser.location.Location
import com.garletia.weave.parser.ParseException

class InvalidNamespacePrefixException(location:Location, prefix: String) extends ParseException(s"The prefix $prefix has not been previously declared using %namespace", location)
