/*
 * Concatenates two array values into a new array value that carries the operator's location,
 * evaluating the left operand first.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{ArrayValue, Value}

object ArrayAppendArrayOperator extends BinaryOperator {

  override val L = ArrayType
  override val R = ArrayType

  override def evaluate(leftValue: Value[ArraySeq], rightValue: Value[ArraySeq], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The left ArraySeq is the receiver of ++, and the result takes the given location, not either
    // operand's.
    ArrayValue(leftValue.evaluate() ++ rightValue.evaluate(), location)
  }
}
