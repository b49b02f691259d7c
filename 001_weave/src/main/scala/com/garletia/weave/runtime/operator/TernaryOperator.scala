/*
 * Operator with exactly three typed arguments.
 */
package com.garletia.weave.runtime.operator

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.LocationCapable

trait TernaryOperator extends Operator {
  val _1 : Type
  val _2 : Type
  val _3 : Type
  def evaluate(first : _1.V, second : _2.V, third : _3.V, location : LocationCapable)(implicit ctx : EvaluationContext) : Value[_]

  override lazy val types = Array(_1, _2, _3)
  /**
   * Values are taken by position from indexes 0, 1 and 2, each cast to its declared type's value
   * class. A shorter array throws, and extra values are ignored.
   */
  override  def evaluate(values: Array[Value[_ <: Any]], locationCapable: LocationCapable)(implicit ctx : EvaluationContext): Value[_] = evaluate(values(0).asInstanceOf[_1.V], values(1).asInstanceOf[_2.V], values(2).asInstanceOf[_3.V], locationCapable)
}
