/*
 * Collects written values into a Java array whose component type is the given class. Each write
 * builds a new array one slot longer, so value returns everything written so far, in order.
 */
package com.garletia.weave.writer.pojo.entry

import java.lang.reflect.Array

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.Value
import com.garletia.weave.writer.pojo.WriterEntry

class ArrayEntry(override val location : LocationCapable, clazz : Class[_], sval:Option[Value[Schema]])(implicit ctx : EvaluationContext) extends WriterEntry {
  /**
   * Starts as an empty array of the component type.
   */
  var array : Any = Array.newInstance(clazz, 0)
  override def write(value : Any): Unit = {
    val currentLength = Array.getLength(array)
    // Each write copies the whole array, so the n-th write copies n-1 elements; after three
    // writes, the array has length 3.
    val newArray = Array.newInstance(clazz, currentLength + 1)
    System.arraycopy(array, 0, newArray, 0, currentLength)
    Array.set(newArray, currentLength, value)
    array = newArray
  }

  override def entryType(): Class[_] = {
    clazz
  }

  override def value(): Any = array
}
