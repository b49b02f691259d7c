package com.garletia.weave.engine.ast

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value

/**
  * Prototype for a binary operator
  */
trait BinaryOperator extends Operator {

  //Left hand side type
  def L: Type

  //Right hand side type
  def R: Type

  /**
    * Evaluate this operator against two value.
    *
    * @param lhs value of the LHS of this operator
    * @param rhs value of the RHS of this operator
    * @return the result of this execution, there are now restrictions to this value
    */
  def evaluate(lhs: Value[_], rhs: Value[_], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[_]

  /**
   * This order must match evaluate: L describes values(0) and R describes values(1).
   */
  override lazy val types: Array[Type] = Array(L, R)

  /**
   * Needs at least two values. Only the first two are read, and any extra ones are ignored.
   */
  override def evaluate(values: Array[Value[_]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    evaluate(values(0), values(1), locationCapable)
  }
}
