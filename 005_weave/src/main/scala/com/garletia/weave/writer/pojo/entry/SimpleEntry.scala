/*
 * Wraps a fixed value and its source location as a writer entry; calls to write discard their
 * argument and change nothing.
 */
package com.garletia.weave.writer.pojo.entry

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.writer.pojo.WriterEntry

class SimpleEntry(val value: Any, val location : LocationCapable)(implicit ctx : EvaluationContext) extends WriterEntry {

  override def write(value: Any): Unit = {}

}
