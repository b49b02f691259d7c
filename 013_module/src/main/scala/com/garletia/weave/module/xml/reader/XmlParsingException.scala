/*
 * Reader exception for XML parse failures, passing message and location straight to
 * ReaderException.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.exception.ReaderException
import com.garletia.weave.parser.location.Location

class XmlParsingException(message: String, location: Location) extends ReaderException(message, location) {

}
