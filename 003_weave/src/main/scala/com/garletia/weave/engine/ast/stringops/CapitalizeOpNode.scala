/*
 * Defines an expression node that evaluates its string operand and title-cases the result; the
 * companion wraps any value node in string coercion first.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode
import com.garletia.weave.model.values.StringValue

import scala.language.implicitConversions

class CapitalizeOpNode(lhs: (ValueNode with StringValue)) extends ValueNode with StringValue with Product1[ValueNode with StringValue] {

  override def _1: ValueNode with StringValue = lhs

  override def evaluate(implicit ctx: EvaluationContext): T = {
    Inflector.titleize(lhs.evaluate)
  }
}

object CapitalizeOpNode {
  /**
   * Being implicit, this also converts a plain ValueNode wherever a CapitalizeOpNode is expected.
   */
  implicit def apply(lhs: ValueNode): CapitalizeOpNode = new CapitalizeOpNode(StringTypeCoercionNode(lhs))
}
