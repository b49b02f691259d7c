/*
 * Implements the filter operator. The companion picks an array or range implementation from the
 * left operand's type at evaluation time, and each implementation keeps the elements for which the
 * function yields true. The range variant coerces its operand to an array and reuses the array
 * logic.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.literals.NumberNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.{ArrayType, RangeType}
import com.garletia.weave.model.values.transforming.ValueTransformer
import com.garletia.weave.model.values.{ArrayValue, AttributesValue, RangeValue}
import spire.math.Number

import scala.language.implicitConversions

object FilterOpNode {

  implicit def apply(lhs: ValueNode, rhs: FunctionNode): ValueNode = {
    // Each type sequence is matched against the left operand; the matching class is built from the
    // same two operands.
    DynamicDispatchNode(Seq(lhs, rhs), Seq(ArrayType) -> classOf[ArrayFilterOpNode], Seq(RangeType) -> classOf[RangeFilterOpNode])
  }
}

abstract class FilterOpNode(lhs: ValueNode, rhs: FunctionNode) extends ValueNode with Product2[ValueNode, FunctionNode] {

  override def _1: ValueNode = lhs

  override def _2: FunctionNode = rhs
}

class ArrayFilterOpNode(lhs: ValueNode with ArrayValue, rhs: FunctionNode) extends FilterOpNode(lhs, rhs) with ArrayValue {
  override def evaluate(implicit ctx: EvaluationContext): T = {
    // index of the current element, passed to two-argument filter functions
    var i = 0
    lhs.evaluate.filter(v => {
      // The function's declared arity decides whether it receives only the element, or the element
      // and its index.
      val b = (rhs.maxArguments match {
        case 1 =>
          rhs.evaluate(ctx)(v)
        case 2 =>
          rhs.evaluate(ctx)(v, new NumberNode(Number(i)))
      }).to(ValueTransformer.BooleanValueTransformer).evaluate
      i += 1
      b
    })
  }

  /**
   * Attributes pass through unchanged from the source array.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes
}

class RangeFilterOpNode(lhs: ValueNode with RangeValue, rhs: FunctionNode) extends ArrayFilterOpNode(new ArrayTypeCoercionNode(lhs), rhs)
