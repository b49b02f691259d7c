/*
 * Reader error for failed CSV parsing, passing the message and location straight to
 * ReaderException.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.exception.ReaderException
import com.garletia.weave.parser.location.Location

class CSVParsingException(message: String, _location: Location) extends ReaderException(message, _location)
