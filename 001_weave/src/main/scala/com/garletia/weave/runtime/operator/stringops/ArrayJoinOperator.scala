/*
 * Joins the elements of an array into one string, putting the evaluated separator string between
 * each pair of neighbours and returning the text as a string value at the call's location.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, StringType}
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object ArrayJoinOperator extends BinaryOperator {
  override val L = ArrayType
  override val R = StringType

  override def evaluate(leftValue: Value[ArraySeq], rightValue: Value[String], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val separator = rightValue.evaluate
    val seq = leftValue.evaluate
    val strings = seq.map((f: Value[_]) => StringType.coerce(f).evaluate)
    // For example, the elements "a", "b" and "c" with the separator "-" give "a-b-c".
    val result = strings.mkString(separator)
    StringValue(result, location)
  }
}
