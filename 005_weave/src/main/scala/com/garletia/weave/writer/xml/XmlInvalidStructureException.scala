/*
 * Execution error that carries a source location and has a fixed message: XML output allows one
 * root element, which must be an object.
 */
package com.garletia.weave.writer.xml

import com.garletia.weave.engine.exception.ExecutionException
import com.garletia.weave.parser.ast.capabilities.location.Location

class XmlInvalidStructureException(override val location : Location) extends ExecutionException(location) {

  override def getMessage: String = "XML can only have one root element and that value can only be an object"
}
