/*
 * Implements `distinctBy`, which keeps one element per key, with each key computed by a user
 * function. Elements are materialized and each is tagged with its position. After deduplicating by
 * key, the surviving positions are mapped back to the original elements.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, FunctionType}
import com.garletia.weave.model.values.{ArrayValue, FunctionValue, NumberValue, Value}
import com.garletia.weave.model.values.wrappers.ContextualizedValue
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import spire.math.Number

object ArrayDistinctOperator extends BinaryOperator {
  override val L = ArrayType
  override val R = FunctionType

  def evaluate(leftValue: Value[ArraySeq], fn: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // Counts the elements as they are mapped, so each element's key keeps its own position.
    var index = 0

    val arraySeq = leftValue.evaluate.toSeq.map(_.materialize)

    // Keys are compared by the function's result; each key remembers the index of its source element
    val uniqueValues = arraySeq.map { v =>
      // The function receives the element and its zero-based index. For example, the third element
      // is called with NumberValue(2).
      val application = fn.call(v, NumberValue(Number(index), location))

      val value = new ContextualizedValue(application, index, ctx)
      index = index + 1
      value
    }.distinct

    // `distinct` keeps the first element of each key group. For example, keys [1, 2, 1] leave
    // indices 0 and 1, so the second duplicate is dropped.
    val result = uniqueValues.map(x => arraySeq(x.index))
    ArrayValue(result, location)
  }
}
