/*
 * Coerces a value to a trait. Only sources whose type accepts traits are allowed, with no
 * conversion from other types, and location and schema come from the wrapped value.
 */
package com.garletia.weave.model.values.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.traits.Trait
import com.garletia.weave.model.types.{TraitType, Type}
import com.garletia.weave.model.values.{SchemaValue, TraitValue, Value}

class TraitTypeCoercionValue(val c: Value) extends TraitValue with DelegateLocationCapable {
  override val delegate: LocationCapable = c
  override def evaluate(implicit ctx: EvaluationContext):Trait = {
    c.valueType match {
      case sourceType: Type if sourceType.isAssignableFrom(TraitType) =>
        c.evaluate.asInstanceOf[Trait]
      // Any other source type fails here, and the error names both the source type and the trait
      // target.
      case _ => throw new UnsupportedTypeCoercionException(c.location(), c.valueType, this.valueType)
    }
  }

  override def schema(implicit ctx: EvaluationContext):Option[SchemaValue] = c.schema
}
