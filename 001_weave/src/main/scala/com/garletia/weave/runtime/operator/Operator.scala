package com.garletia.weave.runtime.operator

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.LocationCapable

trait Operator {
  /**
   * Argument types, in the same order evaluate receives its values.
   */
  val types : Array[Type]
  def evaluate(values : Array[Value[_]], locationCapable: LocationCapable)(implicit ctx : EvaluationContext) : Value[_]
}
