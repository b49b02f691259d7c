/*
 * Combines two object values into one new object value that carries the operator's location,
 * evaluating the left operand first.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{ObjectValue, Value}

object ObjectAppendObjectOperator extends BinaryOperator {

  override val L = ObjectType
  override val R = ObjectType

  override def evaluate(leftValue: Value[ObjectSeq], rightValue: Value[ObjectSeq], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The left ObjectSeq is the receiver of ++, so ObjectSeq decides how repeated keys are
    // handled, not this operator.
    ObjectValue(leftValue.evaluate() ++ rightValue.evaluate(), location)
  }
}
