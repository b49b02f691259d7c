/*
 * Builds a type-mismatch error for a source location whose message lists the argument types found
 * and every accepted type list, one per line.
 */
package com.garletia.weave.engine.ast.dynamic

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.Type

class DynamicDispatchException(override val location: Location, val actual : Seq[Type], val expected : Seq[Seq[Type]]) extends ExecutionException(location) {

  override def getMessage(): String = {
    var msg = "Type mismatch"
    msg += "\n     found " + actual.mkString(", ")
    // With expected Seq(Seq(A, B), Seq(C)), this yields "required A, B or" followed by a line
    // "required C".
    msg += "\n  " + expected.map(types => "required " + types.mkString(", ")).mkString(" or\n  ")
    msg
  }
}
