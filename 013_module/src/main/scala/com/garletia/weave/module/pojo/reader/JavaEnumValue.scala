/*
 * Presents a Java enum constant as a string value whose text is the constant's toString, produced
 * on demand, while reporting the enum type instead of a string type.
 */
package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.Type
import com.garletia.weave.module.pojo.writer.JavaTypes

class JavaEnumValue(v: Any, clazz: Option[Class[_]], loc: () => String) extends JavaStringValue(() => {v.toString}, clazz, loc) {
  override def valueType(implicit ctx: EvaluationContext): Type = JavaTypes.enumType
}

object JavaEnumValue {
  def apply(v: Any)(implicit loc: () => String) = new JavaEnumValue(v, Some(v.getClass), loc)
}
