package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

/**
  * Implementation of the modulus operator on numbers, using the `%` of `spire.math.Number`.
  */
object ModuleNumberOperator extends BinaryOperator {
  /**
    * The type of the left-hand side argument.
    */
  override val L = NumberType
  /**
    * The type of the right-hand side argument.
    */
  override val R = NumberType

  /**
    * Evaluates the operation with the provided values.
    *
    * @param leftValue      Value to the left of the operator.
    * @param rightValue     Value to the right of the operator.
    * @param location       Location of the operator call.
    * @param executionContext Context of the execution in which the operator is being executed.
    * @return The resulting Value of applying the modulus operation on the arguments.
    */
  override def evaluate(leftValue: Value[spire.math.Number], rightValue: Value[spire.math.Number], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    // Both operands are evaluated before `%` is applied, left first. Unlike pow, round and sqrt,
    // this result keeps the call's location.
    NumberValue(leftValue.evaluate() % rightValue.evaluate(), location)
  }
}
