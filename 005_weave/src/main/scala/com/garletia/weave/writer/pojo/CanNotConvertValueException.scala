/*
 * Exception raised when a value cannot be turned into a required Java class; its message names the
 * value, the value's class and the target class.
 */
package com.garletia.weave.writer.pojo

import com.garletia.weave.engine.exception.ExecutionException
import com.garletia.weave.parser.ast.capabilities.location.Location

class CanNotConvertValueException(location : Location, val value : Any, val targetClass : String) extends ExecutionException(location) {
  override def getMessage(): String = {
    s"Unable to convert '${value}' with class '${value.getClass.getCanonicalName}' to class '${targetClass}'"
  }
}
