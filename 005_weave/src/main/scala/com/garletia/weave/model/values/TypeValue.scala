package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.Type
import com.garletia.weave.parser.location.LocationCapable

/**
 * Wraps an already evaluated type; the schema is None unless one is given.
 */
class MaterializedTypeValue(val value: Type, override val delegate: LocationCapable, asSchema: Option[Value[Schema]] = None) extends TypeValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): Type = value

  /**
   * Already materialized, so it returns itself, narrowed to TypeValue.
   */
  override def materialize(implicit ctx: EvaluationContext): TypeValue = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = asSchema
}
