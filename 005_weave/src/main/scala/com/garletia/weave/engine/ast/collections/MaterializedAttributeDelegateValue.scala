/*
 * Attribute delegate value whose materialize returns the same instance, so callers get this object
 * back unchanged instead of another value.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.values.Value

// An attribute delegate value that is already materialized
class MaterializedAttributeDelegateValue(delegate : Value[_], key : Value[QualifiedName]) extends AttributeDelegateValue(delegate, key) {

  override def materialize(implicit ctx: EvaluationContext): Value[Any] = this
}
