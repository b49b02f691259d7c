/*
 * Picks between two operands: the left one's result is used unless it evaluates to null or fails
 * because an operand was null, in which case the right one is used. Each accessor calls evalLeft
 * again to choose the same side evaluate would, so the left operand is evaluated once more per
 * call. Other exceptions from the left side propagate.
 */
package com.garletia.weave.engine.ast.conditional

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchException
import com.garletia.weave.model.types.{NullType, Type}
import com.garletia.weave.model.values.coercion.UnsupportedTypeCoercionException
import com.garletia.weave.model.values.{AnyValue, AttributesValue, Value}
import spire.math.Number

class DefaultOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with AnyValue with Product2[ValueNode, ValueNode] {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = {
    if(evalLeft.isDefined) {
      lhs.attributes
    } else {
      rhs.attributes
    }
  }

  override def valueType(implicit ctx: EvaluationContext): Type = {
    if(evalLeft.isDefined) {
      lhs.valueType
    } else {
      rhs.valueType
    }
  }

  override def evaluate(implicit ctx: EvaluationContext): Any = {
    val value = evalLeft
    // evalLeft is kept in a local so the left side runs only once here, unlike the accessors.
    if(value.isDefined) value.get else rhs.evaluate
  }

  override def materialize(implicit ctx: EvaluationContext): Value = {
    if(evalLeft.isDefined) {
      lhs.materialize
    } else {
      rhs.materialize
    }
  }

  // Evaluates the left side; failures caused by a null operand count as no value
  def evalLeft(implicit ctx: EvaluationContext) : Option[Any] = {
    try {
      // Option turns a null result into None, so a left side that evaluates to null falls through
      // to the right side.
      Option(lhs.evaluate)
    } catch {
      // A dispatch failure is treated as no value only if its actual types include NullType.
      case t: DynamicDispatchException if t.actual.contains(NullType) => None
      case ucte: UnsupportedTypeCoercionException if ucte.from.equals(NullType) => None
    }
  }

  override def isSimilarTo(value: Value)(implicit ctx: EvaluationContext): Boolean = {
    if(evalLeft.isDefined) {
      lhs.isSimilarTo(value)
    } else {
      rhs.isSimilarTo(value)
    }
  }

  override def compareTo(value: Value)(implicit ctx: EvaluationContext): Number = {
    if(evalLeft.isDefined) {
      lhs.compareTo(value)
    } else {
      rhs.compareTo(value)
    }
  }
}
