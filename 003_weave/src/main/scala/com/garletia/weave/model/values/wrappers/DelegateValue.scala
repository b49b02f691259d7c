package com.garletia.weave.model.values.wrappers

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values._

/**
 * Forwards every operation to value, which takes ctx, so the target may depend on the evaluation
 * context. It is resolved again on each call, and nothing is cached here.
 */
trait DelegateValue extends Value {

  def value(implicit ctx: EvaluationContext): Value

  override def valueType(implicit ctx: EvaluationContext): Type = value.valueType

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = value.schema

  override def evaluate(implicit ctx: EvaluationContext): T = value.evaluate

  override def materialize(implicit ctx: EvaluationContext): Value = value.materialize

  override def hashCode(implicit ctx: EvaluationContext): Int = value.hashCode

  override def equals(other: Value)(implicit ctx: EvaluationContext): Boolean = value.equals(other)

  override def isSimilarTo(other: Value)(implicit ctx: EvaluationContext): Boolean = value.isSimilarTo(other)

  override def compareTo(other: Value)(implicit ctx: EvaluationContext): spire.math.Number = value.compareTo(other)
}

trait DelegateAnyValue extends DelegateValue with AnyValue
