package com.garletia.weave.model.values.wrappers

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values.Value

/**
 * Captures ctx so the parameterless equals and hashCode can work, letting this act as a key in
 * standard collections.
 */
case class ContextualizedValue(private val inner : Value)(implicit ctx: EvaluationContext) {
  /*
   * Override hashCode: uses the captured ctx directly
   */
  override def hashCode(): Int = {
    inner.hashCode
  }

  /*
   * Override equals: uses the captured ctx directly
   */
  override def equals(obj: scala.Any): Boolean = obj match {
    case _ if obj == inner => true
    case other : Value => this.inner.equals(other)
    case ContextualizedValue(v) => this.inner.equals(v)
    case _ => false
  }
}
