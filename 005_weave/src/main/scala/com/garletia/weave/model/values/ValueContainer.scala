package com.garletia.weave.model.values

import com.garletia.weave.model._
import com.garletia.weave.model.structure.ArraySeq

trait ValueContainer {
  /**
   * T here is the container type itself, not an element type.
   */
  type T = ValueContainer

  /**
    * A sequence of possible descendants values
    */
  def descendants(implicit ctx: EvaluationContext): ArraySeq
}
