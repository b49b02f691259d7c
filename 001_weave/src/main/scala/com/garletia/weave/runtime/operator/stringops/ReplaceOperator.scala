/*
 * Replaces every regex match in a string with the string that a function returns for it. evaluate
 * walks the matches with a Matcher and copies the unmatched text between them. For each match it
 * calls the function with two arguments: buildMatcherResult's array of groups and the zero-based
 * match index. After the last match it appends the remaining tail of the input.
 */
package com.garletia.weave.runtime.operator.stringops

import java.util.regex.Matcher

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{FunctionType, RegexType, StringType}
import com.garletia.weave.model.values.{ArrayValue, FunctionValue, NumberValue, StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.TernaryOperator
import spire.math.Number

import scala.collection.mutable.ArrayBuffer
import scala.util.matching.Regex

object ReplaceOperator extends TernaryOperator {
  override val _1: StringType.type = StringType
  override val _2: RegexType.type = RegexType
  override val _3: FunctionType.type = FunctionType

  override def evaluate(first: Value[String], second: Value[Regex], third: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val value: String = first.evaluate()
    val result: StringBuilder = new StringBuilder
    val matcher: Matcher = second.evaluate().pattern.matcher(value)
    var index: Int = 0
    var begin: Int = 0
    while (matcher.find) {
      // begin starts at 0, so text before the first match is kept; after that it holds the end of
      // the previous match.
      result.++=(value.substring(begin, matcher.start))
      val lambdaResult = third.call(buildMatcherResult(matcher, location), NumberValue(Number(index)))
      // The function's result is coerced to a string, so a non-string return is converted before
      // it is appended.
      result ++= StringType.coerce(lambdaResult).evaluate()
      begin = matcher.end
      index += 1
    }
    // Appends the text after the last match; if nothing matched, this is the whole input.
    result ++= value.substring(begin)
    StringValue(result.toString, location)
  }

  def buildMatcherResult(matcher: Matcher, location: LocationCapable): ArrayValue = {
    val count: Int = matcher.groupCount
    // Add group 0
    val matchBuilder = new ArrayBuffer[Value[_]]
    for (index <- 0 to count) {
      val group: String = matcher.group(index)
      // A group that took no part in the match returns null and is stored as "", so the array
      // always has groupCount + 1 entries; for example, (a)|(b) on "b" gives ["b", "", "b"].
      matchBuilder += StringValue(if (group == null) "" else group, location)
    }
    ArrayValue(matchBuilder.result(), location)
  }
}
