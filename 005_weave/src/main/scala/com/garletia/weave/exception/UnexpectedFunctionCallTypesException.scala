/*
 * Located execution error that lists the argument types found against each accepted type
 * signature, given as alternatives.
 */
package com.garletia.weave.exception

import com.garletia.weave.model.types.Type
import com.garletia.weave.parser.location.Location

class UnexpectedFunctionCallTypesException(override val location: Location,
                                           name: String,
                                           val actual: Seq[Type],
                                           val expected: Seq[Seq[Type]])
  extends ExecutionException(location) {

  override def getMessage: String = {
    var msg = s"Type mismatch for '$name' function"
    msg += s"\n     found ${actual.mkString(", ")}"
    // Two signatures, [A] and [B, C], yield "required A" and "required B, C" on separate lines,
    // joined by " or".
    msg += s"\n  ${expected.map(types => s"required ${types.mkString(", ")}").mkString(" or\n  ")}"
    msg
  }
}
