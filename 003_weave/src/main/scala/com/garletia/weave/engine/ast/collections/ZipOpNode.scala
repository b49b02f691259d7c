/*
 * Provides a base for zip operator nodes and a factory that picks the concrete zip node at runtime
 * from the types of both operands.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.model.types.{AnyType, ArrayType}
import com.garletia.weave.model.values.AttributesValue

abstract class ZipOpNode(lhs : ValueNode, rhs : ValueNode) extends ValueNode with Product2[ValueNode, ValueNode] {

  /**
   * Result attributes come from the left operand only.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}

object ZipOpNode {

  implicit def apply(lhs: ValueNode, rhs : ValueNode) : ValueNode = {
    // Two candidates are registered: array zipped with array, and array zipped with a right
    // operand of any type.
    DynamicDispatchNode(Seq(lhs, rhs),
      Seq(ArrayType, ArrayType) -> classOf[ArrayZipArrayOpNode],
      Seq(ArrayType, AnyType) -> classOf[ArrayZipAnyOpNode]
    )
  }

}
