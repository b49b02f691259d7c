/*
 * Signals an execution-time type mismatch, keeping the actual and expected types and building its
 * message from their names.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.exception.ExecutionException
import com.garletia.weave.model.types.Type
import com.garletia.weave.parser.location.Location

class TypeCheckException(location : Location, val actual : Type, val expected : Type) extends ExecutionException(location){

  override def getMessage: String = s"Expected a value of type ${expected.name}, got ${actual.name}"
}
