/*
 * Execution error tied to a source location, whose message is always the fixed text "Division by
 * zero".
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location

class DivisionByZeroException(location: Location) extends ExecutionException(location){

  override def getMessage = "Division by zero"
}
