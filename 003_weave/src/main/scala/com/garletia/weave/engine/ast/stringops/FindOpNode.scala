/*
 * Implements the find operator, which returns an array of the positions where the right operand
 * occurs in the left one. The companion's apply builds a dynamic dispatch node that picks one of
 * three subclasses from the operand types: array search, substring search or regex search. Each
 * subclass evaluates both operands, collects matching positions in a buffer and returns them as an
 * array sequence. Every position is wrapped in a number value that takes its location from the
 * node that produced it.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, RegexType, StringType}
import com.garletia.weave.model.values._
import spire.math.Number

import scala.collection.mutable.ArrayBuffer
import scala.util.matching.Regex

object FindOpNode {

  /**
   * Each entry maps a list of operand types to the node class built for it. Being implicit, this
   * also converts a pair of nodes into a find node where one is expected.
   */
  implicit def apply(lhs: ValueNode, rhs: ValueNode): ValueNode =
    DynamicDispatchNode(Seq(lhs, rhs), Seq(Seq(ArrayType) -> classOf[ArrayFindOpNode],
                                           Seq(StringType, StringType) -> classOf[StringFindStringOpNode],
                                           Seq(StringType, RegexType) -> classOf[StringFindRegexOpNode]))
}

abstract class FindOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with ArrayValue with Product2[ValueNode, ValueNode] {

  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs

  /**
   * Holds an already computed index, and delegates location so that the value reports the position
   * of the find expression.
   */
  protected class MatcherIndexValue(value: Number, override val delegate: LocationCapable) extends NumberValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): Number = value
  }

}

class StringFindRegexOpNode(lhs: ValueNode with StringValue, rhs: ValueNode with RegexValue) extends FindOpNode(lhs, rhs) {

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
    val resultBuilder = new ArrayBuffer[Value]()
    val regex: Regex = rhs.evaluate
    val matcher = regex.pattern.matcher(lhs.evaluate: CharSequence)
    while (matcher.find()) {
      val matchBuilder = new ArrayBuffer[Value]()
      // The count comes from the pattern, not from the match, so every match of one regex has the
      // same shape. For example, (a)(b) on "xab" gives [[1,1,2]].
      val count: Int = matcher.groupCount()
      if (count > 0) {
        // With capture groups, each match yields the start index of every group, group 0 included
        for (index <- 0 to count) {
          val group = matcher.start(index)
          matchBuilder += new MatcherIndexValue(group, this)
        }
        resultBuilder += new MatchesIndexArrayValue(ArraySeq(matchBuilder.result()), this)
      } else {
        // Without groups the result is flat: "a" on "banana" gives [1,3,5].
        resultBuilder += new MatcherIndexValue(matcher.start(), this)
      }
    }
    ArraySeq(resultBuilder.result())
  }

  class MatchesIndexArrayValue(value: ArraySeq, override val delegate: LocationCapable) extends ArrayValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): ArraySeq = value
  }

}

class StringFindStringOpNode(lhs: ValueNode with StringValue, rhs: ValueNode with StringValue) extends FindOpNode(lhs, rhs) {

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
    val resultBuilder = new ArrayBuffer[Value]()
    val str: String = lhs.evaluate
    val find: String = rhs.evaluate
    // Collects the start indexes of non-overlapping occurrences
    var index = str.indexOf(find)
    while (index >= 0) {
      resultBuilder += new MatcherIndexValue(index, this)
      // The search resumes after the whole match, so "aaaa" find "aa" gives [0,2], not [0,1,2].
      index = str.indexOf(find, index + find.length)
    }
    ArraySeq(resultBuilder.result())
  }

}

class ArrayFindOpNode(lhs: ValueNode with ArrayValue, rhs: ValueNode) extends FindOpNode(lhs, rhs) {

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
    val resultBuilder = new ArrayBuffer[Value]()
    // Every element advances the counter, matched or not, so the result holds zero-based positions
    // in the full array.
    var idx = 0
    for (v <- lhs.evaluate) {
      if (v.isSimilarTo(rhs)) {
        resultBuilder += new MatcherIndexValue(idx, this)
      }
      idx = idx + 1
    }
    ArraySeq(resultBuilder.result())
  }

}
