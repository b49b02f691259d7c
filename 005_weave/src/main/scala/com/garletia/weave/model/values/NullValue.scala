/*
 * The null primitive: it reports NullType, always evaluates to null and materializes to itself,
 * and the shared singleton below has an empty location.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.types._
import spire.math.Number

trait NullValue extends Value[Null] with PrimitiveValue {
  type T = Null

  override def valueType(implicit ctx : EvaluationContext): Type = NullType

  override def evaluate(implicit ctx : EvaluationContext): Null = null

  /**
   * Any value whose evaluation yields null counts as similar, whatever its declared type.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx : EvaluationContext): Boolean = value.evaluate == null

  override def materialize(implicit ctx : EvaluationContext): Value[Null] = this

  /**
   * Null values have no ordering, so every comparison throws with this value's location.
   */
  override def compareTo(value: Value[_])(implicit ctx : EvaluationContext): Number = throw new UnableToCompareException(location(), NullType)
}

object NullValue extends NullValue with EmptyLocationCapable
