/*
 * Builds a boolean OR node for the expression tree: the companion's apply accepts any two value
 * nodes and wraps non-boolean ones for coercion, and evaluate returns their disjunction. Product2
 * exposes the operands as _1 and _2.
 */
package com.garletia.weave.engine.ast.logical

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.BooleanTypeCoercionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.BooleanValue

import scala.language.implicitConversions

class OrOpNode(lhs: ValueNode with BooleanValue, rhs: ValueNode with BooleanValue) extends ValueNode with BooleanValue with Product2[ValueNode with BooleanValue, ValueNode with BooleanValue] {

  /**
   * || short-circuits, so rhs is evaluated only when lhs yields false, and any effects or failures
   * in rhs are skipped otherwise.
   */
  override def evaluate(implicit ctx: EvaluationContext): Boolean = lhs.evaluate || rhs.evaluate

  override def _1: ValueNode with BooleanValue = lhs

  override def _2: ValueNode with BooleanValue = rhs
}

object OrOpNode {
  implicit def apply(lhs: ValueNode, rhs: ValueNode): OrOpNode = {
    // Operands that are not already boolean get wrapped in a coercion node
    val newRhs = rhs match {
      case vrhs: ValueNode with BooleanValue => vrhs
      case _ => new BooleanTypeCoercionNode(rhs)
    }
    val newLhs = lhs match {
      case vlhs: ValueNode with BooleanValue => vlhs
      case _ => new BooleanTypeCoercionNode(lhs)
    }
    // Whichever operand was wrapped first, evaluation still runs lhs before rhs.
    new OrOpNode(newLhs, newRhs)
  }

}
