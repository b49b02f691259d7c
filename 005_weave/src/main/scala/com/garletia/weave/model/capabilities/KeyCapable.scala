package com.garletia.weave.model.capabilities

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.QualifiedName
import com.garletia.weave.model.values.Value

/**
 * A value taken out of an object that still knows the key it stood under.
 */
trait KeyCapable {

  def key()(implicit ctx: EvaluationContext): Value[QualifiedName]
}
