package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.Location

class JavaBeanPropertyValue(property: PropertyDefinition, bean: Any, val locationString: () => String) extends DelegateAnyValue with JavaValue[Any] {
  /**
    * This property will generate the actual value of the delegate. It is lazy since we do not want to evaluate it
    * unless we need to, since it will trigger the read of the property.
    */
  lazy val value: JavaValue[_] = JavaValue(property.read(bean), locationString)

  /**
   * Returns the lazy value, so the bean property is read at most once for each instance.
   */
  def value(implicit ctx: EvaluationContext): Value[_] = value

  /**
   * Uses the property's declared type, so the bean is never read.
   */
  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = Some(new JavaSchema(property.classType))

  override def location(): Location = new JavaLocation(locationString())

  /**
   * Forces the property read if it has not happened yet.
   */
  override def underlying(): Any = value.underlying()
}
