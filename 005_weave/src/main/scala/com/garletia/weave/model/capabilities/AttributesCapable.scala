package com.garletia.weave.model.capabilities

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.NameSeq
import com.garletia.weave.model.values.Value

/**
 * Anything that may carry attributes, as keys and xml elements do.
 */
trait AttributesCapable {

  def attributes(implicit ctx: EvaluationContext): Option[Value[NameSeq]]
}
