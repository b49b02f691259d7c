/*
 * Common contract for a write target inside a Java object graph. putValue checks the value against
 * entryType, adapts it through JavaDataConverter when needed, and hands the result to the
 * subclass's write. Subclasses provide location, write and value.
 */
package com.garletia.weave.writer.pojo

import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.writer.pojo.converter.JavaDataConverter

trait WriterEntry {

  def putValue(value: Any): Unit = {
    val adaptedValue = {
      // Null and values already assignable to entryType skip conversion. Anything else must be
      // adapted, or putValue throws CanNotConvertValueException.
      if (value == null || entryType().isAssignableFrom(value.getClass)) {
        value
      } else {
        val adaptedValue = adapt(value, None)
        if (adaptedValue.isDefined) {
          adaptedValue.get
        } else {
          throw new CanNotConvertValueException(location().location(), value, entryType().getCanonicalName)
        }
      }
    }
    write(adaptedValue)
  }
  /**
   * The default of Object accepts every non-null value without conversion.
   */
  def entryType() : Class[_] = classOf[Object]
  def adapt(value: Any, schema : Option[Schema]): Option[Any] = {
    JavaDataConverter.to(value, schema, entryType())
  }
  def location() : LocationCapable
  def write(value : Any)
  def genericType(index : Int) : Option[Class[_]] = None
  def value(): Any
}
