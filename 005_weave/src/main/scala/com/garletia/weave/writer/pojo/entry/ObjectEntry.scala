/*
 * Holds a fixed object as a write target. Writes are ignored, and value returns the element.
 * entryType is the element's runtime class, so putValue adapts values to it.
 */
package com.garletia.weave.writer.pojo.entry

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.Value
import com.garletia.weave.writer.pojo.WriterEntry

class ObjectEntry(override val location : LocationCapable, element:Any, sval:Option[Value[Schema]])(implicit ctx : EvaluationContext) extends WriterEntry {
  override def write(value: Any): Unit = {
    //Do Nothing
  }

  override def entryType(): Class[_] = element.getClass

  override def value(): Any = element
}
