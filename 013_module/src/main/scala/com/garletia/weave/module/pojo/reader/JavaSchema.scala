/*
 * Describes a Java class as a weave schema that carries only the class name. Format, unit and
 * locale are always empty, and the location is unknown.
 */
package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.SchemaValue
import com.garletia.weave.parser.location.{Location, UnknownLocation}

class JavaSchema(clazz : Class[_]) extends SchemaValue {
  override def location(): Location = UnknownLocation

  override def evaluate(implicit ctx: EvaluationContext): Schema = {
    new Schema {
      // For an array, the component's name gets a "[]" suffix. A String array gives
      // "java.lang.String[]".
      override def `class`: Option[String] = if (clazz.isArray) Some(clazz.getComponentType.getCanonicalName + "[]") else Some(clazz.getCanonicalName)

      override def format: Option[String] = None

      override def unit: Option[String] = None

      override def locale: Option[String] = None
    }
  }

}
