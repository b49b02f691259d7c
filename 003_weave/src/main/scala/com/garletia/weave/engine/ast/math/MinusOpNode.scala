/*
 * Builds unary negation nodes: apply wraps non-numeric operands in a number coercion node, so the
 * node it returns always negates a numeric operand.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.NumberTypeCoercionNode
import com.garletia.weave.model.values.NumberValue

import spire.implicits._

abstract class MinusOpNode(lhs : ValueNode) extends ValueNode with NumberValue with Product1[ValueNode]{
  /**
   * Exposes the single operand through Product1, letting generic code reach the child node.
   */
  override def _1: ValueNode = lhs
}

object MinusOpNode {
  def apply(lhs : ValueNode) = {
    lhs match {
      case a : NumberValue => new NumberMinusOpNode(a)
      // Non-numeric operands are wrapped so they are coerced to a number
      case _ => new NumberMinusOpNode(new NumberTypeCoercionNode(lhs))
    }
  }
}

class NumberMinusOpNode(lhs : ValueNode with NumberValue) extends MinusOpNode(lhs) with NumberValue {
  /**
   * Evaluates the operand in the same context and negates it, so an operand evaluating to 5 yields
   * -5.
   */
  override def evaluate(implicit ctx: EvaluationContext): T = -lhs.evaluate
}
