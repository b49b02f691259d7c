/*
 * Builds an inverted conditional node that yields its third child when the boolean condition holds
 * and its second child otherwise. The companion builder ensures the condition is boolean-typed.
 * Attribute lookups follow whichever branch the condition selects.
 */
package com.garletia.weave.engine.ast.conditional

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.BooleanTypeCoercionNode
import com.garletia.weave.model.capabilities.AttributesCapable
import com.garletia.weave.model.values.{AttributesValue, BooleanValue, Value}
import com.garletia.weave.model.values.wrappers.DelegateAnyValue

object UnlessOpNode {
  // Conditions that are not already boolean values get wrapped in a boolean coercion
  implicit def apply(expr : ValueNode, t : ValueNode, f : ValueNode) : UnlessOpNode = {
    expr match {
      case bv : BooleanValue => new UnlessOpNode(bv, t, f)
      case _ => new UnlessOpNode(new BooleanTypeCoercionNode(expr), t, f)
    }
  }
}
class UnlessOpNode(val expr : ValueNode with BooleanValue, val t : ValueNode, f : ValueNode) extends ValueNode with DelegateAnyValue
  with Product3[ValueNode with BooleanValue, ValueNode, ValueNode]{

  override def _1: ValueNode with BooleanValue = expr

  override def _2: ValueNode = t

  override def _3: ValueNode = f

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = {
    // Re-evaluates the condition, so attributes come from the same branch that value returns, or
    // None if that branch lacks attributes.
    value match {
      case attr : AttributesCapable => attr.attributes
      case _ => None
    }
  }

  def value(implicit ctx: EvaluationContext): Value = {
    // Inverted choice: a true condition yields f, a false one yields t.
    if(expr.evaluate) f else t
  }
}
