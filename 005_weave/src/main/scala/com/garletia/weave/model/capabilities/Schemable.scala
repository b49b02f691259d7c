package com.garletia.weave.model.capabilities

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.Value

/**
 * Anything that may carry a schema (format, unit, class, locale). None unless a value sets one.
 */
trait Schemable {

  def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = None
}
