/*
 * Implements filter for arrays. An element is kept when the function, called with that element and
 * its zero-based index, coerces to true.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, BooleanType, FunctionType}
import com.garletia.weave.model.values.{ArrayValue, FunctionValue, NumberValue, Value}
import spire.math.Number

object ArrayFilterOperator extends BinaryOperator {

  override def evaluate(leftValue: Value[_], rightValue: Value[_], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    evaluate(leftValue.asInstanceOf[Value[ArraySeq]], rightValue.asInstanceOf[FunctionValue], location)
  }

  def evaluate(lhs: Value[ArraySeq], rhs: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[ArraySeq] = {
    // The index is passed as the second argument and incremented after each predicate call, so
    // elements see 0, 1, 2 in order.
    var i = 0
    val r = lhs.evaluate.filter(v => {
      val application = rhs.call(Seq(v, NumberValue(Number(i), location)))
      // The result is coerced to a boolean; for example, a predicate of index > 0 over [a, b, c]
      // yields [b, c].
      val b = BooleanType.coerce(application).evaluate
      i = i + 1
      b
    })
    ArrayValue(r, location)
  }

  override val L = ArrayType

  override val R = FunctionType
}
