package com.garletia.weave.model.values.wrappers

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value

/**
 * Captures ctx so the parameterless equals and hashCode can work, letting this act as a key in
 * standard collections. The index only travels along (the position the value came from); it takes
 * no part in equality.
 */
class ContextualizedValue(private val inner : Value[_], val index : Int, ctx: EvaluationContext) {
  /*
   * Override hashCode: uses the captured ctx directly
   */
  override def hashCode(): Int = {
    inner.hashCode(ctx)
  }

  /*
   * Override equals: uses the captured ctx directly
   */
  override def equals(obj: scala.Any): Boolean = obj match {
    case _ if obj == inner => true
    case other : Value[_] => this.inner.equals(other)(ctx)
    case other : ContextualizedValue => this.inner.equals(other.inner)(ctx)
    case _ => false
  }
}
