/*
 * Builds equality and inequality nodes for the expression tree: EqOpNode pairs two operand nodes,
 * exposes them through Product2, and evaluates to a Boolean.
 */
package com.garletia.weave.engine.ast.equality

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.logical.NotOpNode
import com.garletia.weave.model.values.BooleanValue

import scala.language.implicitConversions

class EqOpNode(val lhs: ValueNode, rhs: ValueNode) extends ValueNode with BooleanValue with Product2[ValueNode, ValueNode] {

  override def evaluate(implicit ctx: EvaluationContext): Boolean = {
    lhs.equals(rhs)
  }

  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}

object EqOpNode {

  implicit def apply(lhs: ValueNode, rhs: ValueNode): EqOpNode = {
    new EqOpNode(lhs, rhs)
  }
}

object NotEqOpNode {

  /**
   * Inequality has no node class of its own; it is an EqOpNode negated by NotOpNode, typed only as
   * BooleanValue.
   */
  implicit def apply(lhs: ValueNode, rhs: ValueNode): BooleanValue = NotOpNode(EqOpNode(lhs, rhs))
}
