/*
 * Wraps a boolean value so that coercion failures read as false instead of stopping evaluation,
 * while any other exception still propagates to the caller.
 */
package com.garletia.weave.model.values.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.values.BooleanValue

class InvalidTypeCatcherBooleanValue(value:BooleanValue) extends BooleanValue with DelegateLocationCapable with Product1[BooleanValue] {

  override val delegate: LocationCapable = value

  override def _1: BooleanValue = value

  override def canEqual(that: Any): Boolean = that.isInstanceOf[InvalidTypeCatcherBooleanValue]

  override def evaluate(implicit ctx: EvaluationContext): Boolean = {
    try {
      value.evaluate
    } catch {

      // Both a failed type coercion and text that is not a boolean give false; nothing else is
      // caught here.
      case uEx:UnsupportedTypeCoercionException => false
      case iEx:InvalidBooleanException  => false

    }
  }
}
