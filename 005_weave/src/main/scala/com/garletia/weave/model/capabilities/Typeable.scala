package com.garletia.weave.model.capabilities

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.Type

/**
 * Anything that reports the weave type of the data it stands for.
 */
trait Typeable {

  def valueType(implicit ctx: EvaluationContext): Type
}
