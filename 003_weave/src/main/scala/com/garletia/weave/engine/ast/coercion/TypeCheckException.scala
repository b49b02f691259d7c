package com.garletia.weave.engine.ast.coercion

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.Type

/**
  * Exception thrown if there's a type mismatch discovered on runtime
  *
  * @param actual   The resulted actual type
  * @param expected The expected type
  */
class TypeCheckException(location: Location, val actual: Type, val expected: Type) extends ExecutionException(location) {

  /**
   * Built from the type names on each call, so both the actual and expected types appear in the
   * message.
   */
  override def getMessage: String = s"Expected a value of type ${expected.name}, got ${actual.name}"
}
