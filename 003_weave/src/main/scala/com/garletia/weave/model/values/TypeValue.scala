/*
 * A primitive value whose payload is a Type and whose own value type is always TypeType.
 * Similarity converts the other value with the type transformer and compares the evaluated types,
 * treating a failed conversion as not similar. Materializing evaluates once into a private wrapper
 * that borrows this value's location. Types have no ordering.
 */
package com.garletia.weave.model.values

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.types.{Type, TypeType}
import com.garletia.weave.model.values.coercion.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.model.values.transforming.ValueTransformer
import spire.math.Number

trait TypeValue extends Value with PrimitiveValue {

  type T = Type

  override def valueType(implicit ctx: EvaluationContext): Type = TypeType

  /**
   * A value that cannot become a type, or that fails as a boolean, answers false instead of
   * throwing.
   */
  override def isSimilarTo(value: Value)(implicit ctx: EvaluationContext): Boolean = try {
    evaluate == value.to(ValueTransformer.TypeValueTransformer).evaluate
  } catch {
    case _ : UnsupportedTypeCoercionException => false
    case _ : InvalidBooleanException => false
  }

  override def materialize(implicit ctx: EvaluationContext): TypeValue = new MaterializedTypeValue(evaluate, this)

  override def compareTo(value: Value)(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location, TypeType)

  private class MaterializedTypeValue(val value: Type, override val delegate: LocationCapable) extends TypeValue with DelegateLocationCapable {

    override def evaluate(implicit ctx: EvaluationContext): T = value

    /**
     * Already holds a fixed Type, so it returns itself rather than wrapping again.
     */
    override def materialize(implicit ctx: EvaluationContext): TypeValue = this
  }

}
