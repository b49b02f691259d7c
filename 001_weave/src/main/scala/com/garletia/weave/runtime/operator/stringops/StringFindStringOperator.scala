/*
 * Returns an array of the start offsets at which the right string occurs in the left, found by
 * repeated indexOf calls from left to right.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{ArrayValue, NumberValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import spire.math.Number

import scala.collection.mutable.ArrayBuffer

object StringFindStringOperator extends BinaryOperator {
  override def evaluate(leftValue: Value[String], rightValue: Value[String], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val resultBuilder = new ArrayBuffer[Value[_]]()
    val str = leftValue.evaluate
    val find = rightValue.evaluate
    // An empty search string on "abc" gives [0, 1, 2, 3], including the offset equal to the
    // length; an absent one gives an empty array.
    var index = str.indexOf(find)
    // Matches never overlap, because the next search starts past the found occurrence: "aaaa" find
    // "aa" gives [0, 2], not [0, 1, 2].
    while (index >= 0) {
      resultBuilder += NumberValue(Number.apply(index), location)
      // an empty search string matches at every position, so step by at least one and stop past the end
      index = if (find.isEmpty && index >= str.length) -1 else str.indexOf(find, index + math.max(find.length, 1))
    }
    ArrayValue(ArraySeq(resultBuilder.result()), location)
  }

  override val R = StringType

  override val L = StringType

}
