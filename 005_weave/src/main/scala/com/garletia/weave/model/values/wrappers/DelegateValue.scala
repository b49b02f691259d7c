/*
 * Forwards every value operation to a target that the implementer supplies through value. Type,
 * schema, evaluation, materialization, hashing, equality, similarity and comparison are all
 * answered by that target. Attributes are read from it only when it is AttributesCapable. Nothing
 * is cached, so value is called again for each forwarded operation.
 */
package com.garletia.weave.model.values.wrappers

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.AttributesCapable
import com.garletia.weave.model.structure.NameSeq
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values._

trait DelegateValue[T] extends Value[T] with AttributesCapable {

  /**
   * Every method below calls this again, so an implementation that builds its target here repeats
   * that work on each call.
   */
  def value(implicit ctx: EvaluationContext): Value[T]

  override def valueType(implicit ctx: EvaluationContext): Type = value.valueType

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = value.schema

  override def evaluate(implicit ctx: EvaluationContext): T = value.evaluate

  override def materialize(implicit ctx: EvaluationContext): Value[T] = value.materialize

  /**
   * Attributes of the target, when it carries any.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[Value[NameSeq]] = value match {
    // The target decides; a target that is not AttributesCapable gives None.
    case attributesCapable: AttributesCapable => attributesCapable.attributes
    case _ => None
  }

  /**
   * ctx is passed on explicitly to the target's hash.
   */
  override def hashCode(implicit ctx: EvaluationContext): Int = value.hashCode(ctx)

  override def equals(other: Value[_])(implicit ctx: EvaluationContext): Boolean = value.equals(other)

  override def isSimilarTo(other: Value[_])(implicit ctx: EvaluationContext): Boolean = value.isSimilarTo(other)

  override def compareTo(other: Value[_])(implicit ctx: EvaluationContext): spire.math.Number = value.compareTo(other)
}

/**
 * Fixes the element type to Any and mixes in AnyValue, so the delegation above serves untyped
 * values.
 */
trait DelegateAnyValue extends DelegateValue[Any] with AnyValue

/**
 * A value that stands for another one it builds or reads on demand, such as the root of an input.
 */
trait WrapperValue extends DelegateAnyValue
