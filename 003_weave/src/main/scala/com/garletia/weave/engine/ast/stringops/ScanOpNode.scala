/*
 * Scans a string for every match of a regex and returns an array holding one inner array per
 * match, with the whole match first and then each capture group. The companion builds the operator
 * through dynamic dispatch, so a ScanOpNode exists only when the operands are a string and a
 * regex. Each produced value takes its source location from this node.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.{PositionableNode, ValueNode}
import com.garletia.weave.model.location.DelegateLocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{RegexType, StringType}
import com.garletia.weave.model.values._

import scala.collection.mutable.ArrayBuffer
import scala.language.implicitConversions
/**
  *
  *  This should return and array of arrays, so you can do
  * items[0][5].test1
  */
class ScanOpNode(lhs: ValueNode with StringValue, rhs: ValueNode with RegexValue) extends ValueNode with ArrayValue with Product2[ValueNode with StringValue, ValueNode with RegexValue] {
  /**
    * Executes the implementation of this Operation
    */
  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
   val resultBuilder: ArrayBuffer[Value] = new ArrayBuffer
    val matcher = rhs.evaluate.pattern.matcher(lhs.evaluate)
    // Each find resumes after the previous match, and a string with no match gives an empty outer
    // array.
    while(matcher.find()) {
      val matchBuilder:ArrayBuffer[Value] = new ArrayBuffer
      val count = matcher.groupCount();
      // The range is inclusive, so a pattern like (a)(b) on "ab" gives three entries: "ab", "a",
      // "b".
      for ( index <- 0 to count) {
        val group = matcher.group(index)
        matchBuilder += new ScannedStringValue(group, this)
      }
      resultBuilder += new ScannedArrayValue(ArraySeq(matchBuilder.result),this)
    }
    ArraySeq(resultBuilder.result)
  }

  override def _1: ValueNode with StringValue = lhs
  override def _2: ValueNode with RegexValue = rhs

  /**
   * Holds an already built inner array, so evaluating it does no further matching.
   */
  class ScannedArrayValue(value: ArraySeq, override val delegate: PositionableNode) extends ArrayValue with DelegateLocationCapable {
    /**
      * Executes the implementation of this Operation
      *
      * @return A Value
      */
    override def evaluate(implicit ctx: EvaluationContext): T = value
  }

  class ScannedStringValue(value: String, override val delegate: PositionableNode) extends StringValue with DelegateLocationCapable {
    /**
      * Executes the implementation of this Operation
      *
      * @return A Value
      */
    override def evaluate(implicit ctx: EvaluationContext): T = value
  }

}

object ScanOpNode {
  /**
   * As an implicit conversion, this lets any pair of operand nodes become a dispatching scan node.
   */
  implicit def apply(lhs:ValueNode, rhs:ValueNode) : ValueNode =  {
    DynamicDispatchNode(Seq(lhs, rhs), Seq(StringType, RegexType) -> classOf[ScanOpNode])
  }
}
