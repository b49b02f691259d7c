/*
 * Implements distinctBy for arrays. The function is applied to each element together with its
 * zero-based index. The wrapped results are deduplicated, and the positions that survive select
 * the original elements.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, FunctionType}
import com.garletia.weave.model.values.wrappers.ContextualizedValue
import com.garletia.weave.model.values.{ArrayValue, FunctionValue, NumberValue, Value}
import spire.math.Number

object ArrayDistinctOperator extends BinaryOperator {

  override def evaluate(leftValue: Value[_], rightValue: Value[_], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    evaluate(leftValue.asInstanceOf[Value[ArraySeq]], rightValue.asInstanceOf[FunctionValue], location)
  }

  def evaluate(leftValue: Value[ArraySeq], fn: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The counter advances once per mapped element, so each wrapper records the zero-based
    // position of its element.
    var index = 0
    val arraySeq: Seq[Value[_]] = leftValue.evaluate.toSeq.map(_.materialize)
    // Each element is keyed by the function's result, remembering its original position
    val uniqueValues = arraySeq.map(v => {
      val application = fn.call(Seq(v, NumberValue(Number(index), location)))
      val value = ContextualizedValue(application, index)
      index = index + 1
      value
    }).distinct
    // Seq.distinct keeps the first of each group of equal wrappers, in input order. Each kept
    // index picks the matching element back out of arraySeq, so the output follows first
    // occurrence.
    val result = uniqueValues.map(x => {
      arraySeq(x.index)
    })
    ArrayValue(result, location)
  }

  override val L = ArrayType

  override val R = FunctionType
}
