/*
 * Matches a value when the trait from evaluating t accepts it, re-evaluating t on each call.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.traits.Trait

class TraitPattern(t: Value[Trait]) extends Pattern {
  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = t.evaluate.accepts(value)
}
