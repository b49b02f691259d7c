package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.types.{ArrayType, StringType}
import com.garletia.weave.model.values.transforming.ValueTransformer._
import com.garletia.weave.model.values.{ArrayValue, StringValue}

/**
 * The array operand and the separator are exposed as _1 and _2 through Product2.
 */
class JoinOpNode(lhs: ValueNode with ArrayValue, rhs: ValueNode with StringValue) extends StringValue with ValueNode with Product2[ValueNode, ValueNode] {

  override type T = String
  override def evaluate(implicit ctx: EvaluationContext): T = {
    // The separator is evaluated once, before the elements, rather than on every join step.
    val separator = rhs.evaluate
    // Each element is converted to a string first; for ["a", "b", "c"] and "-" this gives "a-b-c".
    lhs.evaluate.map(f => f.to[StringValue].evaluate).reduceOption((x1, x2) => x1 + separator + x2).getOrElse("")
  }

  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}

/**
  * You can call to the join function on an array of strings with an string argument,
  * usually called separator.
  */
object JoinOpNode {

  /**
    * Returns the joining of a set of string accordingly to a separator.
    */
  def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = DynamicDispatchNode(Seq(lhs, rhs), Seq(ArrayType, StringType) -> classOf[JoinOpNode])

}
