package com.garletia.weave.reader.csv.parser

import com.garletia.weave.parser.ast.capabilities.location.Location
import com.garletia.weave.parser.ast.exception.LocatableException

/**
  * Represents an Exception when parsing a csv input
  */
class CSVParsingException(message: String, override val location: Location) extends Exception(message) with LocatableException
