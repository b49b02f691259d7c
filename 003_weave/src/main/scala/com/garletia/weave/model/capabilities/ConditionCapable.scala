/*
 * Exposes a boolean condition evaluated against an implicit evaluation context.
 */
package com.garletia.weave.model.capabilities

import com.garletia.weave.engine.EvaluationContext

trait ConditionCapable {
  def condition(implicit ctx: EvaluationContext) : Boolean
}
