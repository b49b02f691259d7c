package com.garletia.weave.runtime.operator.relational

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{AnyType, NumberType, Type}
import com.garletia.weave.model.values.{BooleanValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

/**
 * Compares the left value with the right one through compareTo, which coerces the right value to
 * the left value's type; accept tells which comparison results give true.
 */
abstract class RelationalOperator(accept: Int => Boolean) extends BinaryOperator {
  override val L: Type = AnyType
  override val R: Type = AnyType

  override def evaluate(leftValue: L.V, rightValue: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] =
    BooleanValue(accept(leftValue.compareTo(rightValue).toInt), location)
}

object GreaterThanOperator extends RelationalOperator(_ > 0)

object GreaterOrEqualThanOperator extends RelationalOperator(_ >= 0)

object LessThanOperator extends RelationalOperator(_ < 0)

object LessOrEqualThanOperator extends RelationalOperator(_ <= 0)

object NumberNumberLessOrEqualThanOperator extends BinaryOperator {
  override val L = NumberType
  override val R = NumberType

  override def evaluate(leftValue: L.V, rightValue: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] =
    BooleanValue(leftValue.evaluate <= rightValue.evaluate, location)
}
