package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{ArrayValue, NumberValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import spire.math._

import scala.collection.mutable.ArrayBuffer

/**
  * This operator takes as OperatorCode an Array and any value.
  * It returns an Array containing the indexes of the lhs Array elements that are equal to the rhs value.
  */
object ArrayFindOperator extends BinaryOperator {

  override val L = ArrayType
  override val R = AnyType

  override def evaluate(leftValue: L.V, rightValue: R.V, location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {

    val resultBuilder = new ArrayBuffer[Value[_]]
    // Counts every element, matched or not, and is raised after the test, so indexes are
    // zero-based: [1, 2, 1] find 1 gives [0, 2]. An empty array gives an empty result.
    var idx: Int = 0
    leftValue.evaluate.foreach { v =>
      // Compares each element to the right value with the element's own equals.
      if (v.equals(rightValue)) {
        resultBuilder += NumberValue(Number(idx), location)
      }
      idx = idx + 1
    }
    ArrayValue(ArraySeq(resultBuilder.result()), location)
  }

}

object FindOperator {
  val operator: (String, Seq[BinaryOperator]) = "find" -> Seq(
    ArrayFindOperator
  )
}
