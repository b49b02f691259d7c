/*
 * Parse error for an invalid date literal, quoting the offending text.
 */
package com.garletia.weave.parser.exception

import com.garletia.weave.parser.location.Location
import com.garletia.weave.parser.ParseException

class InvalidDateLiteralException(location:Location, dateStr:String) extends ParseException(s"'$dateStr' is not valid", location)
