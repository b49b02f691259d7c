/*
 * Wraps an existing JavaValue as a write target. Writes are ignored, and value returns the wrapped
 * object's underlying Java value.
 */
package com.garletia.weave.writer.pojo.entry

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.reader.pojo.JavaValue
import com.garletia.weave.writer.pojo.WriterEntry

class JavaValueEntry(override val location : LocationCapable, val javaValue : JavaValue[_])(implicit ctx : EvaluationContext) extends WriterEntry {
  override def write(value: Any): Unit = {
    //DO NOTHING
  }

  override def value(): Any = javaValue.underlying()
}
