/*
 * Stores each written value in a Java map under the fixed key name, after toNativeJava conversion.
 * A repeated write to the same entry replaces the earlier value for that key.
 */
package com.garletia.weave.writer.pojo.entry

import java.util

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.Value
import com.garletia.weave.writer.pojo.{JavaWriterHelper, WriterEntry}

class MapEntry(override val location : LocationCapable, name:String, container : util.Map[String, Any], sval:Option[Value[Schema]])(implicit ctx : EvaluationContext) extends WriterEntry {

  override def write(value: Any): Unit = {
    container.put(name, JavaWriterHelper.toNativeJava(value, None))

  }

  override def value(): Any = container
}
