package com.garletia.weave.model.values

import com.garletia.weave.model.capabilities.Schemable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.{Evaluable, EvaluationContext}
import com.garletia.weave.parser.location.LocationCapable

trait Value[+T] extends LocationCapable with Evaluable[T] with Schemable{
  var hasMultipleUses = true

  /**
    * Allows to concatenate different values
    */
  def ::(x: ArraySeq): ArraySeq = {
    // Captured here because inside the anonymous ArraySeq, this would mean the new sequence
    // instead.
    val other = this
    // Yields this value once, then every remaining element of x.
    new ArraySeq {
      private var first = true

      override def next(): Value[_] = {
        if (first) {
          first = false
          other
        } else {
          x.next()
        }
      }

      override def hasNext: Boolean = {
        first || x.hasNext
      }
    }
  }

  def materialize(implicit ctx: EvaluationContext): Value[T]

  /**
   * The same materialization for callers that write `materialize()`; the dummy parameter only
   * tells the two apart after erasure.
   */
  def materialize()(implicit ctx: EvaluationContext, d: DummyImplicit = null): Value[T] = materialize(ctx)
}

object Value {
  def none: NullValue = NullValue
}
