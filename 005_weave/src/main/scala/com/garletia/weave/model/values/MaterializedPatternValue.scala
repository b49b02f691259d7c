/*
 * Wraps an already computed Pattern as a PatternValue, taking its source location from the given
 * LocationCapable.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable

class MaterializedPatternValue(pattern: Pattern, locationCapable: LocationCapable) extends PatternValue {

  override def location() = locationCapable.location()

  /**
   * Already materialized, so it returns itself instead of building a new value.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[Pattern] = this

  override def evaluate(implicit ctx: EvaluationContext) = pattern
}
