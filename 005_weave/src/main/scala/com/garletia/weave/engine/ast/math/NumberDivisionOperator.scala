package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import spire.math._
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}

object NumberDivisionOperator extends BinaryOperator {
  override val L = NumberType
  override val R = NumberType

  override def evaluate(leftValue: Value[Number], rightValue: Value[Number])(implicit location: LocationCapable, ctx: EvaluationContext): Value[_] = {
    try {
      NumberValue(leftValue.evaluate / rightValue.evaluate, location)
    } catch {
      // Any IllegalArgumentException from the division is reported as a DivisionByZeroException at
      // this expression's location. Other exceptions pass through unchanged.
      case _: IllegalArgumentException =>
        throw new DivisionByZeroException(location.location)
    }
  }

}
