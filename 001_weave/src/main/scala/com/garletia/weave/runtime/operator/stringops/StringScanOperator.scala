/*
 * Finds every match of a regex in a string and returns an array with one inner array per match.
 * Each inner array holds group 0, the whole match, followed by each capture group in order. Input
 * without any match yields an empty outer array.
 */
package com.garletia.weave.runtime.operator.stringops

import java.util.regex.Matcher

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{RegexType, StringType}
import com.garletia.weave.model.values.{ArrayValue, StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

import scala.collection.mutable.ArrayBuffer
import scala.util.matching.Regex

object StringScanOperator extends BinaryOperator {

  override val L: StringType.type = StringType
  override val R: RegexType.type = RegexType

  override def evaluate(leftValue: Value[String], rightValue: Value[Regex], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {

    val resultBuilder = new ArrayBuffer[Value[_]]()
    val matcher: Matcher = rightValue.evaluate.pattern.matcher(leftValue.evaluate)

    while (matcher.find) {
      // Add group 0
      val matchBuilder = new ArrayBuffer[Value[_]]()
      val count = matcher.groupCount
      for (index <- 0 to count) {
        val group = matcher.group(index)
        // A group that did not participate returns null and is stored as "", so every inner array
        // has groupCount + 1 elements; for example, (\d)(x)? on "1" gives ["1", "1", ""].
        matchBuilder += StringValue(if (group == null) "" else group, location)
      }
      resultBuilder += ArrayValue(matchBuilder.result(), location)
    }

    // The outer array wraps the collected matches in ArraySeq, while the inner arrays are passed
    // their buffers directly.
    ArrayValue(ArraySeq(resultBuilder.result()), location)
  }
}
