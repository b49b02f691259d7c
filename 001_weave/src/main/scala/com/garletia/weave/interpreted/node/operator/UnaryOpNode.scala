/*
 * Single-operand counterpart of TernaryOpNode: doEvaluate executes rhs once into a one-element
 * array, and the UnaryOperator array backs OpNode's operators.
 */
package com.garletia.weave.interpreted.node.operator

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.{OpNode, ValueNode}
import com.garletia.weave.model.values.Value
import com.garletia.weave.runtime.operator.{Operator, UnaryOperator}

/**
 * rhs is a plain constructor parameter rather than a val, so outside code reaches it only through
 * _1.
 */
class UnaryOpNode(override val name: String, rhs: ValueNode[_], val typeDispatchers: Array[UnaryOperator]) extends OpNode with Product1[ValueNode[_]] {

  override def _1: ValueNode[_] = rhs

  override val operators: Array[_ <: Operator] = typeDispatchers

  override def doEvaluate(implicit ctx: ExecutionContext): Array[Value[Any]] = Array(rhs.execute)
}

object UnaryOpNode{
  def apply(name: String, rhs: ValueNode[_], typeDispatchers: UnaryOperator*): UnaryOpNode = {
    new UnaryOpNode(name, rhs, typeDispatchers.toArray)
  }
}
