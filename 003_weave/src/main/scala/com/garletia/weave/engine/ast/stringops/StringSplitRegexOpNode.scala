/*
 * Splits the evaluated string wherever the evaluated regex matches, with separators read as regex
 * syntax.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{RegexValue, ArrayValue, StringValue}

class StringSplitRegexOpNode(lhs : ValueNode with StringValue, rhs : ValueNode with RegexValue)
    extends SplitOpNode(lhs, rhs) with ArrayValue{
  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
    // The regex's pattern does the split, and each resulting piece is wrapped with this node as
    // its location.
    val split: Array[String] = rhs.evaluate.pattern.split(lhs.evaluate)
    ArraySeq(split.map(new SplitStringValue(_, this)).toSeq)
  }
}
