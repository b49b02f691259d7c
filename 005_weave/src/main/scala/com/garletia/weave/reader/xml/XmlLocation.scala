/*
 * Formats a StAX parser location as row and column, for example "[row,col]: [3,14]".
 */
package com.garletia.weave.reader.xml

import com.garletia.weave.parser.ast.capabilities.location.Location

import javax.xml.stream.{Location => StaxLocation}

class  XmlLocation(loc: StaxLocation) extends Location {
  override def locationString: String = {
    s"[row,col]: [${loc.getLineNumber},${loc.getColumnNumber}]"
  }
}
