/*
 * Implements a string-against-regex match operator. The companion wraps both operands in a
 * dynamically dispatched node that resolves to MatchOpNode when they evaluate as a String and a
 * Regex. Evaluation requires the entire string to match, then returns the text of each capture
 * group with the whole match first. A failed match yields an empty array.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{RegexType, StringType}
import com.garletia.weave.model.values.{ArrayValue, RegexValue, StringValue, Value}

import scala.collection.mutable.ArrayBuffer

object MatchOpNode {
  // Dispatches to MatchOpNode when the operands evaluate to a String and a Regex
  implicit def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = {
    DynamicDispatchNode(Seq(lhs, rhs), Seq(StringType, RegexType) -> classOf[MatchOpNode])
  }
}
class MatchOpNode(lhs : ValueNode with StringValue, rhs : ValueNode with RegexValue) extends ValueNode with ArrayValue with Product2[ValueNode with StringValue, ValueNode with RegexValue] {

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
    val resultBuilder = new ArrayBuffer[Value]()
    val regexValue = rhs.evaluate
    val value: String = lhs.evaluate
    val matcher = regexValue.pattern.matcher(value)

    if (matcher.matches()) {
      val count = matcher.groupCount()
      // groupCount excludes group 0, so the range is inclusive: pattern "(a)(b)" on "ab" gives
      // count 2 and elements "ab", "a", "b".
      0.to(count).foreach(index => {
        // An optional group that took no part in the match returns null here, and that null is
        // stored unchanged.
        val group = matcher.group(index)
        resultBuilder += new MatcherStringValue(group, this)
      })
    }
    ArraySeq(resultBuilder.result())
  }

  override def _1: ValueNode with StringValue = lhs

  override def _2: ValueNode with RegexValue = rhs

  /**
   * Each result reports its source location through the MatchOpNode that produced it.
   */
  class MatcherStringValue(value: String, override val delegate: LocationCapable) extends StringValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): String = value
  }

}
