package com.garletia.weave.interpreted.node

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{RegexType, StringType}
import com.garletia.weave.model.values.{ArrayValue, StringValue, Value}
import com.garletia.weave.module.core.functions.BinaryFunctionValue

/**
 * string match /regex/: the whole match followed by each group, or an empty array when the whole
 * string does not match.
 */
object StringRegexMatchOpNode extends BinaryFunctionValue {
  override val L = StringType
  override val R = RegexType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val matcher = rightValue.evaluate.pattern.matcher(leftValue.evaluate)
    val groups = if (matcher.matches()) (0 to matcher.groupCount()).map(i => StringValue(matcher.group(i), leftValue)) else Seq()
    ArrayValue(groups, leftValue)
  }
}
