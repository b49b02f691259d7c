/*
 * Marks a parse failure as a parboiled2 rule failure that also carries its message and source
 * location.
 */
package com.garletia.weave.parser

import com.garletia.weave.parser.location.Location
import com.garletia.weave.parser.exception.LocatableException
import org.parboiled2.{Parser => ParboiledParser}

class ParseException(val msg:String, val location: Location) extends ParboiledParser.Fail(msg) with LocatableException
