/*
 * Implements a type test whose left operand may be any value and whose right operand must be a
 * trait type.
 */
package com.garletia.weave.runtime.operator.equality

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{AnyType, TraitType}
import com.garletia.weave.model.values.{BooleanValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object IsTraitOperator extends BinaryOperator {
  override val L = AnyType
  override val R = TraitType

  override def evaluate(leftValue: L.V, rightValue: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {

    // Resolves the trait in the current context, then reports whether it accepts the left value.
    BooleanValue(rightValue.evaluate(ctx).accepts(leftValue), location)

  }
}
