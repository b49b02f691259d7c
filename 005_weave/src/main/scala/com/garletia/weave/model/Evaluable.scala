package com.garletia.weave.model

import java.util.Objects

import com.garletia.weave.model.capabilities.Typeable
import com.garletia.weave.model.values.Value
import spire.math.Number

trait Evaluable[+T] extends Typeable {

  def evaluate(implicit ctx: EvaluationContext): T

  /**
   * The same evaluation for callers that write `evaluate()`; the dummy parameter only tells the two
   * apart after erasure.
   */
  def evaluate()(implicit ctx: EvaluationContext, d: DummyImplicit = null): T = evaluate(ctx)

  def requiresFrame(implicit ctx: EvaluationContext): Boolean = false

  /**
   * Evaluates on every call. A null result hashes to 0.
   */
  def hashCode(implicit ctx: EvaluationContext): Int = Objects.hashCode(evaluate)

  def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean

  def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number

  def equals(value : Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // Both the value type and the evaluated result must match. Equal results with different types
    // are unequal.
    valueType(ctx) == value.valueType(ctx) && Objects.equals(evaluate, value.evaluate)
  }

}
