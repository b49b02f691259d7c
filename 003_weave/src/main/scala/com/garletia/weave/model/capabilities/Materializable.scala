package com.garletia.weave.model.capabilities

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values.Value

/**
  * If a value is lazy, this trait should return the evaluated version
 of this value.
  */
trait Materializable {

  /**
   * Values that are already evaluated may simply return themselves here.
   */
  def materialize(implicit ctx:EvaluationContext) : Value

}
