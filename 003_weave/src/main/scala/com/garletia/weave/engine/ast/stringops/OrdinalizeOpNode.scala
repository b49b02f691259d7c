/*
 * A node that coerces its operand to a number and renders it as an ordinal string through
 * Inflector.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.NumberTypeCoercionNode
import com.garletia.weave.model.values.{NumberValue, StringValue}

class OrdinalizeOpNode(lhs : ValueNode with NumberValue) extends ValueNode with StringValue with Product1[ValueNode with NumberValue] {
  override def _1: ValueNode with NumberValue = lhs
  /**
   * The evaluated number goes through toInt before it is ordinalized.
   */
  override def evaluate(implicit ctx : EvaluationContext): T = Inflector.ordinalize(lhs.evaluate.toInt)
}

object OrdinalizeOpNode {
  /**
   * Wraps any operand in NumberTypeCoercionNode so that it satisfies the NumberValue constructor
   * parameter.
   */
  implicit def apply(lhs : ValueNode) = new OrdinalizeOpNode(NumberTypeCoercionNode(lhs))
}
