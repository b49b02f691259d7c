/*
 * Guards a value node with a condition node. The value is returned unevaluated, while the
 * condition is evaluated per context and cast to Boolean; the companion factory wraps a condition
 * that is not a BooleanValue in a boolean coercion first.
 */
package com.garletia.weave.engine.ast.conditional

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.engine.ast.coercion.BooleanTypeCoercionNode
import com.garletia.weave.model.capabilities.{AttributesCapable, ConditionCapable}
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import com.garletia.weave.model.values.{AttributesValue, BooleanValue, Value}

/**
 * The constructor is private to the ast package, so other callers go through the companion and get
 * the coercion wrapping.
 */
class ConditionalValueNode private[ast](val v : ValueNode, val c : ValueNode) extends ValueNode
                                                                                  with DelegateAnyValue
                                                                                  with ConditionCapable
                                                                                  with Product2[ValueNode, ValueNode] {

  override def _1: ValueNode = v

  override def _2: ValueNode = c

  override def value(ctx: EvaluationContext): Value[_] = v

  /**
   * The cast holds only when c evaluates to a Boolean.
   */
  override def condition(ctx: EvaluationContext): Boolean = c.evaluate(ctx)
    .asInstanceOf[Boolean]

  /**
   * Attributes come from the wrapped value only when it is AttributesCapable; otherwise the result
   * is None.
   */
  override def attributes(ctx: EvaluationContext): Option[AttributesValue] = value(ctx) match {
    case value : AttributesCapable => value.attributes(ctx)
    case _ => None
  }
}

object ConditionalValueNode {
  // Non-boolean conditions are wrapped in a coercion node
  def apply(v : ValueNode, condition : ValueNode) : ConditionalValueNode = condition match {
    case _ : BooleanValue =>
      new ConditionalValueNode(v, condition)
    case _ =>
      new ConditionalValueNode(v, new BooleanTypeCoercionNode(condition))
  }
}
