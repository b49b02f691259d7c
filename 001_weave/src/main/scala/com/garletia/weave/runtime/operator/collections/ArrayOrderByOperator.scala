/*
 * Implements orderBy for an array operand. Elements are materialized and paired with their
 * zero-based index. They are sorted ascending by the function's result for each element and index,
 * then unpaired into a new array.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, FunctionType}
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object ArrayOrderByOperator extends BinaryOperator {
  override val L = ArrayType
  override val R = FunctionType

  def evaluate(lhs: Value[ArraySeq], rhs: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext) : Value[_] = {
    var i = 0
    // Keys are not cached, so each comparison calls the function twice. sortWith is stable, so
    // elements with equal keys keep their input order.
    val result = lhs.evaluate.toSeq.map(_.materialize).zipWithIndex.sortWith((v1, v2) => {
      val value1 = rhs.call(v1._1, NumberValue(v1._2, location))
      val value2 = rhs.call(v2._1, NumberValue(v2._2, location))
      i = i + 1
      value1.compareTo(value2) < 0
    }).map(_._1)
    ArrayValue(ArraySeq(result), location)
  }
}
