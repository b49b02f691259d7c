/*
 * Appends written values to a Java collection after converting them with
 * JavaWriterHelper.toNativeJava. The optional component class narrows entryType, so WriterEntry
 * adapts values to it first; otherwise it accepts any Object.
 */
package com.garletia.weave.writer.pojo.entry

import java.util

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.Value
import com.garletia.weave.writer.pojo.{JavaWriterHelper, WriterEntry}

class ListEntry(override val location : LocationCapable, container : util.Collection[Any], sval:Option[Value[Schema]], component:Option[Class[_]])(implicit ctx : EvaluationContext) extends WriterEntry {
  override def write(value: Any): Unit = {
    container.add(JavaWriterHelper.toNativeJava(value))
  }

  override def entryType(): Class[_] = {
    component.getOrElse(classOf[Object])
  }
  override def value(): Any = container
}
