/*
 * Models a three-operand operator call in the syntax tree. The node runs its three operand nodes
 * left to right into a value array. It exposes its TernaryOperator candidates to OpNode through
 * operators, with the first one cached. Each TernaryOperator declares three operand types and
 * unpacks the array into its typed three-argument evaluate.
 */
package com.garletia.weave.engine.ast

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value

class TernaryOpNode(val name: String, val first: ValueNode[_], val second: ValueNode[_], val third: ValueNode[_], val typeDispatchers: Array[TernaryOperator]) extends OpNode with Product3[ValueNode[_], ValueNode[_], ValueNode[_]] {

  //Set the cached operator as the first one
  cachedOperator = Some(typeDispatchers(0))
  override val operators: Array[_ <: Operator] = typeDispatchers

  /**
    * Executes the three operand nodes
    * @param ctx The engine execution context
    * @return The evaluated operand values
    */
  override def doEvaluate(implicit ctx: EvaluationContext): Array[Value[Any]] = {
    // Result positions 0, 1 and 2 line up with each operator's _1, _2 and _3 types.
    Array(first.execute(ctx), second.execute(ctx), third.execute(ctx))
  }

  override def _1: ValueNode[_] = first

  override def _2: ValueNode[_] = second

  override def _3: ValueNode[_] = third
}

object TernaryOpNode {

  def apply(name: String, first: ValueNode[_], second: ValueNode[_], third: ValueNode[_], typeDispatchers: TernaryOperator*): TernaryOpNode = {
    new TernaryOpNode(name, first, second, third, typeDispatchers.toArray)
  }
}

trait TernaryOperator extends Operator {

  val _1: Type

  val _2: Type

  val _3: Type

  def evaluate(first: _1.V, second: _2.V, third: _3.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_]

  override lazy val types: Array[Type] = Array(_1, _2, _3)

  override def evaluate(values: Array[Value[_]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The array must hold at least three values, and each value is cast to its declared type's V.
    evaluate(values(0).asInstanceOf[_1.V], values(1).asInstanceOf[_2.V], values(2).asInstanceOf[_3.V], locationCapable)
  }
}
