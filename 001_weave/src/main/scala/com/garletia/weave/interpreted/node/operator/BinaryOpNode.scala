package com.garletia.weave.interpreted.node.operator

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.{OpNode, ValueNode}
import com.garletia.weave.model.values.Value
import com.garletia.weave.runtime.operator.{BinaryOperator, Operator}

/**
  * Represents a operator which applies to a two elements
  *
  * @param name            the name of the orperator
  * @param lhs             the left hand side node
  * @param rhs             the right hand side node
  * @param typeDispatchers the set of operation to dispatch depending on types available for this operator application
  */
class BinaryOpNode(override val name: String, val lhs: ValueNode[_], val rhs: ValueNode[_], val typeDispatchers: Array[BinaryOperator]) extends OpNode with Product2[ValueNode[_], ValueNode[_]] {

  /**
   * Scala arrays are invariant, so the cast is needed to expose the dispatchers as operators; it
   * reuses the same array rather than copying it.
   */
  override val operators: Array[Operator] = typeDispatchers.asInstanceOf[Array[Operator]]

  /**
   * Product2 exposes the operands as a pair, lhs first.
   */
  override def _1: ValueNode[_] = lhs

  override def _2: ValueNode[_] = rhs

  /**
    * Evaluates both operands, left hand side first
    */
  override def doEvaluate(implicit ctx: ExecutionContext): Array[Value[Any]] = {
    // Element 0 holds the left value and element 1 the right.
    Array(lhs.execute(ctx), rhs.execute(ctx))
  }

}

object BinaryOpNode {

  def apply(name: String, lhs: ValueNode[_], rhs: ValueNode[_], typeDispatchers: BinaryOperator*) = new BinaryOpNode(name, lhs, rhs, typeDispatchers.toArray)

}
