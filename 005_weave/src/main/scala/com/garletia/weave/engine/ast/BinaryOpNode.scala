package com.garletia.weave.engine.ast

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values._
/**
  * Base class for Binary expressions
  *
  * @param name            name of the binary operator
  * @param lhs             left hand side
  * @param rhs             right hand side
  * @param typeDispatchers available operators overloads
  */
class BinaryOpNode(val name: String, val lhs: ValueNode[_], val rhs: ValueNode[_], val typeDispatchers: Array[BinaryOperator]) extends OpNode with Product2[ValueNode[_], ValueNode[_]] {

  //Initialize with some value, all will have at least one element for the binary operator overload.
  cachedOperator = Some(typeDispatchers(0))

  /**
   * Same array viewed as Array[Operator], not a copy.
   */
  val operators: Array[Operator] = typeDispatchers.asInstanceOf[Array[Operator]]

  override def _1: ValueNode[_] = lhs

  override def _2: ValueNode[_] = rhs

  override def doEvaluate(implicit ctx: EvaluationContext): Array[Value[Any]] = {
    // The left side runs before the right. Index 0 must be lhs and index 1 rhs to match
    // BinaryOperator.types.
    Array(lhs.execute, rhs.execute)
  }
}

object BinaryOpNode {
  /**
   * Pass at least one dispatcher, because the constructor reads typeDispatchers(0).
   */
  def apply(name: String, lhs: ValueNode[_], rhs: ValueNode[_], typeDispatchers: BinaryOperator*): BinaryOpNode = new BinaryOpNode(name, lhs, rhs, typeDispatchers.toArray)
}
