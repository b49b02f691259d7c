/*
 * Execution error raised when no operator overload fits the operands, listing the found types and
 * every accepted signature.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.model.types.Type
import com.garletia.weave.parser.location.Location

class UnexpectedOperationTypesException(override val location: Location, name: String, val actual: Seq[Type], val expected: Seq[Array[Type]]) extends ExecutionException(location) {
  override def getMessage: String = {
    var msg = s"Type mismatch for '$name' operator"
    msg = msg + s"\n     found ${actual.mkString(", ")}"
    // Each signature gets its own "required" line, joined by " or"; expected [Number] and [String]
    // give two lines.
    msg = msg + s"\n  ${expected.map(types => s"required ${types.mkString(", ")}").mkString(" or\n  ")}"
    msg
  }
}
