/*
 * Replaces each regex match in a string with the string form of a function's result. The factory
 * leaves the concrete node to dynamic dispatch, which picks StringWithRegexReplaceNode for string,
 * regex and function operands.
 */
package com.garletia.weave.engine.ast.stringops

import java.util.regex.Matcher

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.literals.NumberNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{ArrayValue, RegexValue, StringValue}
import com.garletia.weave.model.values.transforming.ValueTransformer

import scala.collection.mutable.ArrayBuffer

object ReplaceOpNode {

  def apply(lhs: ValueNode, rhs: ValueNode, withFun: FunctionNode): ValueNode = {
      DynamicDispatchNode(Seq(lhs, rhs, withFun),
        Seq(StringType, RegexType, FunctionType) -> classOf[StringWithRegexReplaceNode]
      )
  }
}

abstract class ReplaceOpNode(lhs: ValueNode, rhs: ValueNode, withFun: FunctionNode) extends ValueNode with Product3[ValueNode, ValueNode, ValueNode] {

  /**
   * Children appear in reverse order here: withFun is _1, rhs is _2 and lhs is _3.
   */
  override def _3: ValueNode = lhs

  override def _2: ValueNode = rhs

  override def _1: ValueNode = withFun
}

class StringWithRegexReplaceNode(lhs: ValueNode with StringValue, rhs: ValueNode with RegexValue, withFun: FunctionNode) extends ReplaceOpNode(lhs, rhs, withFun) with StringValue {

  // Replaces every regex match with the string form of the function's result
  override def evaluate(implicit ctx: EvaluationContext): T = {
    val value = lhs.evaluate
    val result: StringBuilder = new StringBuilder
    val matcher = rhs.evaluate.pattern.matcher(value)
    // index numbers matches from 0 for the optional second argument; begin is where unmatched text
    // resumes. For "a1b22" with \d+ the output is "a", f("1"), "b", f("22"), then the empty tail.
    var index = 0
    var begin = 0
    while (matcher.find) {
      result ++= value.substring(begin, matcher.start())
      // Only one- or two-argument functions are handled; any other maxArguments throws
      // scala.MatchError.
      val lambdaResult = withFun.maxArguments match {
        case 1 => withFun.evaluate.apply(buildMatcherResult(matcher))
        case 2 => withFun.evaluate.apply(buildMatcherResult(matcher), NumberNode(index))
      }
      result ++= lambdaResult.to(ValueTransformer.StringValueTransformer).evaluate
      begin = matcher.end
      index = index + 1
    }
    result ++= value.substring(begin)
    result.toString()
  }

  def buildMatcherResult(matcher: Matcher): ArrayValue = {
    val count: Int = matcher.groupCount
    val matchBuilder = new ArrayBuffer[StringValue]
    // Inclusive range: group 0 is the whole match, then each capture group, giving groupCount + 1
    // entries; groups that did not match become empty strings.
    for (index <- 0 to count) {
      val group = matcher.group(index)
      matchBuilder += StringValue(if (group == null) "" else group, this)
    }
    ArrayValue(matchBuilder.result().toSeq, this)
  }
}
