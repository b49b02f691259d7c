/*
 * Tests a string operand against a regex operand and yields a boolean; the companion wraps an
 * arbitrary left node in a string coercion node first.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{BooleanValue, RegexValue, StringValue}

class MatchesOpNode(lhs : ValueNode with StringValue, rhs : ValueNode with RegexValue) extends ValueNode with BooleanValue with Product2[ValueNode with StringValue, ValueNode with RegexValue] {

  override def _1: ValueNode with StringValue = lhs

  override def _2: ValueNode with RegexValue = rhs

  // The whole string has to match the pattern, not just a part of it
  override def evaluate(implicit ctx : EvaluationContext): Boolean = {
    // The regex operand is evaluated before the string operand.
    rhs.evaluate.pattern.matcher(lhs.evaluate).matches()
  }
}

object MatchesOpNode {
  /**
   * Coercion lets any value node serve as the left side; the right side must already produce a
   * regex.
   */
  implicit def apply(lhs: ValueNode, rhs: ValueNode with RegexValue) = new MatchesOpNode(new StringTypeCoercionNode(lhs), rhs)
}
