/*
 * Implements the find operator for an array on the left and any value on the right, returning a
 * new array holding the zero-based positions of every element equal to the right value.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{AnyType, ArrayType}
import com.garletia.weave.model.values.{ArrayValue, NumberValue, Value}
import spire.math.Number

import scala.collection.mutable

object ArrayFindOperator extends BinaryOperator {

  override def evaluate(leftValue: Value[ArraySeq], rightValue: Value[_], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val resultBuilder = new mutable.ArrayBuffer[Value[_]]()
    var idx = 0
    leftValue.evaluate.foreach {
      v => {
        // Matching uses equals, so for [1, 2, 1] find 1 the result is [0, 2]; an empty array or no
        // match yields an empty array.
        if (v.equals(rightValue)) {
          resultBuilder += NumberValue(Number(idx), location)
        }
        idx = idx + 1
      }
    }
    ArrayValue(ArraySeq(resultBuilder.result :_*), location)
  }

  override val L = ArrayType

  override val R = AnyType
}
