/*
 * Boolean literal node: evaluation returns the stored flag, and materializing returns the node
 * itself, which is already a BooleanValue.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{BooleanValue, Value}

class BooleanNode(val v:Boolean) extends ValueNode with BooleanValue {

  override def evaluate(implicit ctx: EvaluationContext): Boolean = v
  override def materialize(implicit ctx: EvaluationContext): Value = this

}
