/*
 * Represents a conditional: value evaluates the condition, casts the result to Boolean and returns
 * the then or else branch, and attributes forwards those of whichever branch was picked. The
 * companion's apply keeps a BooleanValue condition as it is and wraps any other condition in a
 * BooleanTypeCoercionNode.
 */
package com.garletia.weave.engine.ast.conditional

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.BooleanTypeCoercionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.capabilities.AttributesCapable
import com.garletia.weave.model.values.{AttributesValue, BooleanValue, Value}
import com.garletia.weave.model.values.wrappers.DelegateAnyValue

//TODO: Remove attributes from if and mapobjectnode
class IfOpNode(val expr : ValueNode, val t : ValueNode, f : ValueNode) extends ValueNode with DelegateAnyValue with Product3[ValueNode, ValueNode, ValueNode] {

  override def _1: ValueNode = expr

  override def _2: ValueNode = t

  override def _3: ValueNode = f

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = {
    // This calls value, so the condition is evaluated again here; a chosen branch that isn't
    // AttributesCapable yields None.
    value match {
      case attr : AttributesCapable =>
        attr.attributes
      case _ => None
    }
  }

  /**
   * The condition is evaluated again on every call, and a result that isn't a Boolean makes the
   * cast throw.
   */
  override def value(implicit ctx: EvaluationContext): Value = if(expr.evaluate.asInstanceOf[Boolean]) t else f
}

object IfOpNode {
  def apply(expr: ValueNode, t : ValueNode, f : ValueNode): IfOpNode =
    expr match {
      case _ : BooleanValue => new IfOpNode(expr, t, f)
      // Anything not already boolean is wrapped so its result gets coerced to a boolean
      case _ => new IfOpNode(new BooleanTypeCoercionNode(expr), t, f)
    }
}
