/*
 * Gives the number of elements in an array, string, range or object operand. The companion wraps
 * the operand in a DynamicDispatchNode, which is handed four pairs that map an operand type to a
 * size-of subclass. Each subclass evaluates its operand and returns that value's length.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{ArrayValue, AttributesValue, NumberValue, ObjectValue, RangeValue, StringValue}
import spire.math.Number

import scala.language.implicitConversions

object SizeOfOpNode {
  /**
   * Declared implicit, so a ValueNode can stand wherever a size-of node is expected and is wrapped
   * here automatically.
   */
  implicit def apply(lhs: ValueNode): ValueNode = DynamicDispatchNode(Seq(lhs), Seq(ArrayType) -> classOf[ArraySizeOfOpNode],
  Seq(StringType) -> classOf[StringSizeOfOpNode],
  Seq(RangeType) -> classOf[RangeSizeOfOpNode],
  Seq(ObjectType) -> classOf[ObjectSizeOfOpNode])
}

abstract class SizeOfOpNode(lhs : ValueNode) extends ValueNode with NumberValue with Product1[ValueNode]{
  /**
   * Attributes come from the operand, not from the computed count.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  /**
   * The operand is the only element of the Product1 view.
   */
  override def _1: ValueNode = lhs
}

class ArraySizeOfOpNode(lhs : ValueNode with ArrayValue) extends SizeOfOpNode(lhs) {
  /**
   * For example, an array of three elements yields 3, and that length is returned as a spire
   * Number.
   */
  override def evaluate(implicit ctx: EvaluationContext): Number = lhs.evaluate.length
}

class StringSizeOfOpNode(lhs : ValueNode with StringValue) extends SizeOfOpNode(lhs) {
  override def evaluate(implicit ctx: EvaluationContext): Number = lhs.evaluate.length
}

class ObjectSizeOfOpNode(lhs : ValueNode with ObjectValue) extends SizeOfOpNode(lhs) {
  override def evaluate(implicit ctx: EvaluationContext): Number = lhs.evaluate.length
}

class RangeSizeOfOpNode(lhs : ValueNode with RangeValue) extends SizeOfOpNode(lhs) {
  override def evaluate(implicit ctx: EvaluationContext): Number = lhs.evaluate.length
}
