/*
 * Builds an expression node whose value is the plural form of its operand's string value, coercing
 * any operand to a string node first.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values.StringValue

import scala.language.implicitConversions

class PluralizeOpNode(lhs: ValueNode with StringValue) extends ValueNode with StringValue with Product1[ValueNode with StringValue] {

  override def _1: ValueNode with StringValue = lhs

  override def evaluate(implicit ctx: EvaluationContext): T = {
    Inflector.pluralize(this.lhs.evaluate)
  }

}

object PluralizeOpNode {

  /**
   * Being implicit, this lets any ValueNode convert into a PluralizeOpNode, always wrapped in
   * string coercion.
   */
  implicit def apply(lhs: ValueNode): PluralizeOpNode = new PluralizeOpNode(StringTypeCoercionNode(lhs))

}
