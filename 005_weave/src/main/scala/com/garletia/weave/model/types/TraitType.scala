/*
 * Describes the trait type as a singleton: values are coerced to TraitValue through
 * ValueTransformer, and the type's weight is set relative to StringType.
 */
package com.garletia.weave.model.types

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.traits.Trait
import com.garletia.weave.model.values.coercion.ValueTransformer
import com.garletia.weave.model.values.coercion.ValueTransformer.TraitValueTransformer
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable

object TraitType extends Type {
  override type V = Value[Trait]

  override def name = ":trait"

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): TraitValue = ValueTransformer.to[TraitValue](value, schema, locationCapable)

  /**
   * Ten below StringType, so a string weight of 50 would give 40 here.
   */
  override def weight: Int = StringType.weight - 10
}
