/*
 * Operator over a single typed argument, adapting the generic array form to a typed evaluate.
 */
package com.garletia.weave.runtime.operator

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.LocationCapable

trait UnaryOperator extends Operator {
  val R : Type
  def evaluate(v : R.V, location : LocationCapable)(implicit executionContext : EvaluationContext) : Value[_]

  override lazy val types = Array(R)
  /**
   * Only the first value is used. An empty array makes head throw NoSuchElementException.
   */
  override  def evaluate(values: Array[Value[_ <: Any]], locationCapable: LocationCapable)(implicit ctx : EvaluationContext): Value[_] = evaluate(values.head.asInstanceOf[R.V], locationCapable)
}
