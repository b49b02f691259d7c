/*
 * Finds successive non-overlapping regex matches in a string and returns an array of their start
 * offsets, one entry per match.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{RegexType, StringType}
import com.garletia.weave.model.values.{ArrayValue, NumberValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import spire.math.Number

import scala.collection.mutable.ArrayBuffer
import scala.util.matching.Regex
object StringFindRegexOperator extends BinaryOperator {

  override def evaluate(leftValue: Value[String], rightValue: Value[Regex], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val resultBuilder = new ArrayBuffer[Value[_]]()
    val matcher = rightValue.evaluate.pattern.matcher(leftValue.evaluate)
    while (matcher.find()) {
      val matchBuilder = new ArrayBuffer[Value[_]]()

      val count = matcher.groupCount()
      // With capture groups, each match yields a nested array of start offsets for groups
      // 0..count, group 0 being the whole match; e.g. "a1b2" against ([a-z])(\d) gives
      // [[0,0,1],[2,2,3]].
      if (count > 0)
      {
        for (index <- 0 to count) {
          // start gives -1 for a group that took no part in this match.
          val group = matcher.start(index)
          matchBuilder += NumberValue(Number.apply(group), location)
        }
        resultBuilder += ArrayValue(ArraySeq(matchBuilder.result()), location)
      } else {
        // Without groups each match is a plain number, so the result's shape depends on the
        // pattern.
        resultBuilder += NumberValue(Number.apply(matcher.start()), location)
      }
    }
    ArrayValue(ArraySeq(resultBuilder.result()), location)
  }

  override val L = StringType

  override val R = RegexType
}
