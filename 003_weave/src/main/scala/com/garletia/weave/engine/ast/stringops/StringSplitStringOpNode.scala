/*
 * Splits the evaluated string on a separator string that is matched literally, never as regex
 * syntax.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, StringValue}

import scala.util.matching.Regex

class StringSplitStringOpNode(lhs : ValueNode with StringValue, rhs : ValueNode with StringValue)
  extends SplitOpNode(lhs, rhs) with ArrayValue{
  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
    // Quoting keeps regex characters literal, so "a.b" split on "." gives a and b. String.split
    // also drops trailing empty pieces, so "a,b,," gives a and b.
    val split: Array[String] = lhs.evaluate.split(Regex.quote(rhs.evaluate))
    ArraySeq(split.map(new SplitStringValue(_, this)).toSeq)
  }
}
