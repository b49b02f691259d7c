/*
 * Builds a split expression that takes a string operand and a separator operand. The companion
 * maps a string/string operand pair to StringSplitStringOpNode and a string/regex pair to
 * StringSplitRegexOpNode, and hands both mappings to DynamicDispatchNode. The abstract base
 * exposes the two operands as a Product2, and its concrete nodes wrap each piece in
 * SplitStringValue.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.types.{RegexType, StringType}
import com.garletia.weave.model.values.{ArrayValue, StringValue}

abstract class SplitOpNode(lhs : ValueNode, rhs : ValueNode) extends ValueNode with ArrayValue with Product2[ValueNode, ValueNode]
{
  def _1 = lhs

  def _2 = rhs

  /**
   * Each piece returns its fixed text and takes its location from the delegate, so every piece
   * reports the split node's location.
   */
  class SplitStringValue(val value : String, override val delegate : LocationCapable)
      extends StringValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): String = value
  }

}

/**
  * SplitOp Node can have a String or Regex value as the separator
  */
object SplitOpNode {
  def apply(lhs : ValueNode, rhs : ValueNode) = {
    DynamicDispatchNode(Seq(lhs, rhs),
      Seq(StringType, StringType) -> classOf[StringSplitStringOpNode],
      Seq(StringType, RegexType) -> classOf[StringSplitRegexOpNode]
    )
  }
}
