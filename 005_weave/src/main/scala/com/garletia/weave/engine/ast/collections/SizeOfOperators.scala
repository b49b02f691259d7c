/*
 * Implements sizeOf for three kinds of argument: each object fixes the type it accepts through R,
 * evaluates the argument and wraps the length of the result as a number carrying the given
 * location.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.UnaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.{ArrayType, ObjectType, StringType}
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object ArraySizeOfOperator extends UnaryOperator {
  override val R = ArrayType

  override def evaluate(v: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    // The length is wrapped in a spire Number to build a NumberValue, and the caller's location is
    // passed through unchanged.
    NumberValue(Number(v.evaluate(executionContext).length), location)
  }
}

object ObjectSizeOfOperator extends UnaryOperator {
  override val R = ObjectType

  override def evaluate(v: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    NumberValue(Number(v.evaluate(executionContext).length), location)
  }
}

object StringSizeOfOperator extends UnaryOperator {
  override val R = StringType

  override def evaluate(v: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    NumberValue(Number(v.evaluate(executionContext).length), location)
  }
}

object SizeOfOperator {
  /**
   * The name is paired with all three variants, one per argument type, so sizeOf covers arrays,
   * objects and strings.
   */
  val operator = ("sizeOf", Seq(ArraySizeOfOperator, ObjectSizeOfOperator, StringSizeOfOperator))
}
