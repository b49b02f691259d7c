/*
 * Execution error raised at a location when a type cannot be written, naming the writer in the
 * message when one is given.
 */
package com.garletia.weave.writer

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.Type

class CannotWriteTypeException(override val location : Location, val t : Type, val writerName : Option[String]) extends ExecutionException(location){
    override def getMessage(): String = writerName match {
      case Some(name) => s"The $name writer does not support ${t.name} types"
      case None => s"You cannot write a ${t.name}"
    }
}
