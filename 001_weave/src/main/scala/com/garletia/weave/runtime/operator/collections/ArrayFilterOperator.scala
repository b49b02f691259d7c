/*
 * Keeps the array elements for which the function, called with each element and its index, yields
 * a value coercing to true.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, BooleanType, FunctionType}
import com.garletia.weave.model.values.{ArrayValue, NumberValue, Value}
import com.garletia.weave.module.core.functions.BinaryFunctionValue
import spire.math.Number

object ArrayFilterOperator extends BinaryFunctionValue {

  val L = ArrayType
  val R = FunctionType

  override def evaluate(lhs: L.V, rhs: R.V)(implicit ctx: EvaluationContext): Value[ArraySeq] = {
    var i = 0
    val r = lhs.evaluate.filter { (v: Value[_]) => {
      // The index counts from zero per visited element, so it matches positions only if filter
      // visits elements in order.
      val b = BooleanType.coerce(rhs.call(v, NumberValue(Number(i), this))).evaluate
      i = i + 1
      b
    }}
    ArrayValue(r, this)
  }
}
