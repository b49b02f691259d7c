package com.garletia.weave.grammar

import com.garletia.weave.model.location.Location
import com.garletia.weave.parser.ParseException

/**
 * The message quotes the rejected literal text exactly as written.
 */
class InvalidDateLiteralException(location:Location, dateStr:String) extends ParseException(s"'$dateStr' is not valid", location)
