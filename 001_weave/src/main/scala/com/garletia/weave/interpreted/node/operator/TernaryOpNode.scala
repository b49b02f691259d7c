/*
 * Models an operator applied to three operand nodes. doEvaluate executes the operands left to
 * right and returns their values in an array. The TernaryOperator array is exposed as OpNode's
 * operators, and the Product3 accessors return the operands in the same first, second, third
 * order.
 */
package com.garletia.weave.interpreted.node.operator

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.{OpNode, ValueNode}
import com.garletia.weave.model.values.Value
import com.garletia.weave.runtime.operator.{Operator, TernaryOperator}

class TernaryOpNode(override val name: String, val first: ValueNode[_], val second: ValueNode[_], val third: ValueNode[_], val typeDispatchers: Array[TernaryOperator]) extends OpNode with Product3[ValueNode[_], ValueNode[_], ValueNode[_]] {

  override def _1: ValueNode[_] = first

  override def _2: ValueNode[_] = second

  override def _3: ValueNode[_] = third

  override val operators: Array[_ <: Operator] = typeDispatchers

  override def doEvaluate(implicit ctx: ExecutionContext): Array[Value[Any]] = Array(first.execute, second.execute, third.execute)
}

object TernaryOpNode{
  /**
   * Lets callers list dispatchers inline as varargs; toArray turns them into the array the
   * constructor stores.
   */
  def apply(name: String, first: ValueNode[_], second: ValueNode[_], third: ValueNode[_], typeDispatchers: TernaryOperator*): TernaryOpNode = {
    new TernaryOpNode(name, first, second, third, typeDispatchers.toArray)
  }
}
