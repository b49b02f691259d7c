package com.garletia.weave.runtime.operator.equality

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{AnyType, TypeType}
import com.garletia.weave.model.values.{BooleanValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

/**
 * ==: same type and same value.
 */
object EqOperator extends BinaryOperator {
  override val L = AnyType
  override val R = AnyType

  override def evaluate(leftValue: L.V, rightValue: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] =
    BooleanValue(leftValue.equals(rightValue), location)
}

object NotEqOperator extends BinaryOperator {
  override val L = AnyType
  override val R = AnyType

  override def evaluate(leftValue: L.V, rightValue: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] =
    BooleanValue(!leftValue.equals(rightValue), location)
}

/**
 * ~=: equal once the right value is coerced to the left value's type.
 */
object SimilarOperator extends BinaryOperator {
  override val L = AnyType
  override val R = AnyType

  override def evaluate(leftValue: L.V, rightValue: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] =
    BooleanValue(leftValue.isSimilarTo(rightValue), location)
}

/**
 * is: true when the type on the right accepts the value on the left.
 */
object IsTypeOperator extends BinaryOperator {
  override val L = AnyType
  override val R = TypeType

  override def evaluate(leftValue: L.V, rightValue: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] =
    BooleanValue(rightValue.evaluate.accepts(leftValue), location)
}
