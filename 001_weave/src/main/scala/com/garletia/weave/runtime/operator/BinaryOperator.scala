/*
 * Operator with exactly two typed arguments.
 */
package com.garletia.weave.runtime.operator

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.LocationCapable

trait BinaryOperator extends Operator {
  val L : Type
  val R : Type
  def evaluate(leftValue : L.V, rightValue : R.V, location : LocationCapable)(implicit ctx : EvaluationContext) : Value[_]

  override lazy val types = Array(L, R)
  /**
   * Unpacks the generic argument array by position, with index 0 as left and index 1 as right,
   * casting each to the declared type's value class. Fewer than two values throws; extra values
   * are ignored.
   */
  override  def evaluate(values: Array[Value[_ <: Any]], locationCapable: LocationCapable)(implicit ctx : EvaluationContext): Value[_] = evaluate(values(0).asInstanceOf[L.V], values(1).asInstanceOf[R.V], locationCapable)
}
