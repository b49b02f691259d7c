/*
 * Reads the attributes of a value whose type supports them. A value without attribute support and
 * a value with no attributes both yield None. One variant also coerces the attributes to an object
 * value.
 */
package com.garletia.weave.model.values.helper

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.AttributesCapable
import com.garletia.weave.model.structure.{NameSeq, ObjectSeq}
import com.garletia.weave.model.types.ObjectType
import com.garletia.weave.model.values.Value

object AttributeHelper {

  def attributesAsObject(rightValue : Value[_])(implicit ctx : EvaluationContext) : Option[Value[ObjectSeq]] = {
    rightValue match {
      case v : AttributesCapable =>
        v.attributes match {
          // The conversion uses the object type's coercion, which takes the implicit evaluation
          // context.
          case Some(attrs) => Some(ObjectType.coerce(attrs))
          case None => None
        }
      case _ => None
    }
  }

  def attributes(rightValue : Value[_])(implicit ctx : EvaluationContext) : Option[Value[NameSeq]] = {
    rightValue match {
      // Returns the attributes exactly as the value reports them, without conversion.
      case v : AttributesCapable => v.attributes
      case _ => None
    }
  }

}
