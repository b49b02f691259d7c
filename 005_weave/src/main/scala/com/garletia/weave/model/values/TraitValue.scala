/*
 * TraitValue reports TraitType, compares by coercing the other value and can never be ordered;
 * MaterializedTraitValue holds an already evaluated trait and is what both materialize and the
 * companion factory produce.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.traits.Trait
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.coercion.exception.InvalidBooleanException
import com.garletia.weave.model.values.coercion.exception.UnsupportedTypeCoercionException
import com.garletia.weave.parser.location.LocationCapable
import spire.math.Number

trait TraitValue extends Value[Trait] with PrimitiveValue {

  type T = Trait

  override def valueType(implicit ctx: EvaluationContext): Type = TraitType

  /**
   * Coerces the other value to a trait and compares the two evaluated traits with ==; the two
   * coercion failures caught here give false, while any other exception propagates.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      evaluate == TraitType.coerce(value).evaluate
    } catch {
      case e: UnsupportedTypeCoercionException => false
      case e: InvalidBooleanException => false
    }
  }

  /**
   * Evaluates once, keeping this value as the location delegate along with its schema.
   */
  override def materialize(implicit ctx: EvaluationContext): TraitValue = new MaterializedTraitValue(evaluate, this, schema)

  /**
   * Always throws, so trait values cannot be ordered.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), TraitType)
}

object TraitValue {

  def apply(value: Trait, delegate: LocationCapable, schema: Option[Value[Schema]] = None): MaterializedTraitValue = new MaterializedTraitValue(value, delegate, schema)
}

class MaterializedTraitValue(val value: Trait, override val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends TraitValue with DelegateLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): Trait = value

  /**
   * Already holds its trait, so it returns itself.
   */
  override def materialize(implicit ctx: EvaluationContext): TraitValue = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}
