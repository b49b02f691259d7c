package com.garletia.weave.engine

import java.util.Objects

import com.garletia.weave.model.capabilities.Typeable
import com.garletia.weave.model.values.Value
import spire.math.Number

/**
 * Something that yields a T in an EvaluationContext and can be hashed and compared against values
 * in that context.
 */
trait Evaluable[+T] extends Typeable {

  def evaluate(implicit ctx: EvaluationContext): T

  def requiresFrame(implicit ctx: EvaluationContext): Boolean = false

  def hashCode(implicit ctx: EvaluationContext): Int = Objects.hashCode(evaluate(ctx))

  def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean

  def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number

  /**
   * Types are compared first, and the && means neither side is evaluated when they differ.
   */
  def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = valueType(ctx) == value.valueType(ctx) && evaluate(ctx) == value.evaluate(ctx)
}
