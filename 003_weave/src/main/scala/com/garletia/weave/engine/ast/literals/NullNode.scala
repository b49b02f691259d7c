/*
 * Null literal in the syntax tree: evaluating yields Scala null, and materializing returns the
 * node itself, already a NullValue.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.NullValue
import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values.Value

class NullNode extends ValueNode with NullValue {
  override def evaluate(implicit ctx: EvaluationContext): Null = null

  override def materialize(implicit ctx: EvaluationContext): Value = this
}
