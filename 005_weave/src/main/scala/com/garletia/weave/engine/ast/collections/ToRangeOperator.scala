/*
 * Builds an inclusive integer range between two numbers. It counts upward or downward depending on
 * which end is larger.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{RangeValue, Value}
import spire.math.Number

object ToRangeOperator extends BinaryOperator {
  override val L: NumberType.type = NumberType
  override val R: NumberType.type = NumberType

  override def evaluate(lhs: Value[Number], rhs: Value[Number], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val startInt = lhs.evaluate.toInt
    val endInt = rhs.evaluate.toInt
    // Both ends are included. For example, 2 to 5 gives 2,3,4,5, while 5 to 2 steps by -1 to give
    // 5,4,3,2. Equal ends give a single element.
    val value: Range = if (startInt <= endInt) startInt to endInt else {
      startInt.to(endInt).by(-1)
    }
    RangeValue(value, location)
  }
}
