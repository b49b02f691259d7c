package com.garletia.weave.engine.ast

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value

object UnaryOpNode {

  def apply(name: String, rhs: ValueNode[_], typeDispatchers: UnaryOperator*): UnaryOpNode =
    new UnaryOpNode(name, rhs, typeDispatchers.toArray)
}

trait UnaryOperator extends Operator {

  val R: Type

  def evaluate(v: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_]

  /**
   * Lazy because the subclass sets R after this trait's body runs; an eager val would hold null.
   */
  override lazy val types: Array[Type] = Array(R)

  override def evaluate(values: Array[Value[_]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // Only the first operand is used; an empty array throws here.
    evaluate(values.head.asInstanceOf[R.V], locationCapable)
  }

}

/**
  * Unary operations are used to model operations with a single operand
  *
  * @param name the name of the operation
  * @param rhs  the right hand side to be evaluated
  * @constructor Creates a UnaryOpNode with an array of possible unary operations
  */

class UnaryOpNode(val name: String, rhs: ValueNode[_], val typeDispatchers: Array[UnaryOperator]) extends OpNode with Product1[ValueNode[_]] {

  // Construction fails if typeDispatchers is empty, since the first dispatcher is preselected as
  // the cached operator.
  cachedOperator = Some(typeDispatchers(0))

  override val operators: Array[_ <: Operator] = typeDispatchers

  override def _1: ValueNode[_] = rhs

  override def doEvaluate(implicit ctx: EvaluationContext): Array[Value[Any]] = {
    return Array(rhs.execute(ctx).asInstanceOf[Value[Any]])
  }

}
