/*
 * Binds a value to the frame it must be read in, so it can still be read after control leaves that
 * frame. Each reading method activates the frame on the evaluation context, asks the wrapped
 * value, and drops the frame in a finally block. It then keeps the answer in a per-instance field,
 * so later calls skip the frame switch. Equality, similarity, comparison and evaluate all go
 * through materialize, so they work on the cached materialized value. ActiveFramedValue wraps only
 * values that report requiresFrame and returns the others unchanged.
 */
package com.garletia.weave.model.values.wrappers

import com.garletia.weave.engine.{EvaluationContext, Frame}
import com.garletia.weave.model.capabilities.AttributesCapable
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values._

class FramedValue(value: Value, frame: Frame)(implicit ctx: EvaluationContext) extends AnyValue with AttributesCapable {

  /**
   * Each cache starts empty and is filled by the first call of its matching method, and nothing
   * here ever clears it.
   */
  private var cachedType: Option[Type] = None
  private var cachedValue: Option[T] = None
  private var cachedHashCode: Option[Int] = None
  private var cachedMaterialization: Option[Value] = None
  private var cachedAttributes: Option[AttributesValue] = None
  private var cachedSchema: Option[SchemaValue] = None

  override def equals(other: Value)(implicit ctx: EvaluationContext): Boolean = materialize.equals(other)

  override def isSimilarTo(other: Value)(implicit ctx: EvaluationContext): Boolean = materialize.isSimilarTo(other)

  override def compareTo(other: Value)(implicit ctx: EvaluationContext): spire.math.Number = materialize.compareTo(other)

  /**
   * A None schema is stored as None, so a value without a schema is looked up again, under the
   * frame, on every call.
   */
  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = cachedSchema match {
    case Some(v) => Some(v)
    case None =>
      try {
        ctx.activateFrame(value, frame)
        val v: Option[SchemaValue] = value.schema
        cachedSchema = v
        v
      } finally {
        ctx.dropFrame()
      }
  }

  /**
   * Values that are not AttributesCapable answer None at once, without touching the frame or the
   * cache; a None result is also looked up again on each call.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = value match {
    case attValue: AttributesCapable => cachedAttributes match {
      case Some(v) => Some(v)
      case None =>
        try {
          ctx.activateFrame(value, frame)
          val v: Option[AttributesValue] = attValue.attributes
          cachedAttributes = v
          v
        } finally {
          ctx.dropFrame()
        }
    }
    case _ => None
  }

  /**
   * The wrapped value's hash is computed once under the frame, and later calls return the stored
   * Int.
   */
  override def hashCode(implicit ctx: EvaluationContext): Int = cachedHashCode match {
    case Some(hc) => hc
    case None => try {
      ctx.activateFrame(value, frame)
      val hc: Int = value.hashCode
      cachedHashCode = Some(hc)
      hc
    } finally {
      ctx.dropFrame()
    }
  }

  override def valueType(implicit ctx: EvaluationContext): Type = cachedType match {
    case Some(t) => t
    case None => try {
      ctx.activateFrame(value, frame)
      val t = value.valueType
      cachedType = Some(t)
      t
    } finally {
      ctx.dropFrame()
    }
  }

  override def evaluate(implicit ctx: EvaluationContext): T = materialize.evaluate

  private def cachedEvaluate(implicit ctx: EvaluationContext): T = {
    this.cachedValue match {
      case Some(v) => v
      case _ =>
        val v = innerEvaluate
        this.cachedValue = Some(v)
        v
    }
  }

  /**
   * The frame is switched in only when the wrapped value reports requiresFrame; otherwise the
   * value is evaluated directly.
   */
  private def innerEvaluate(implicit ctx: EvaluationContext): T = {
    if(value.requiresFrame) {
      try {
        ctx.activateFrame(value, frame)
        value.evaluate
      } finally {
        ctx.dropFrame()
      }
    } else {
      value.evaluate
    }
  }

  /**
   * The materialized result becomes the base for equals, isSimilarTo, compareTo and evaluate, so
   * the frame is activated for it at most once on success.
   */
  override def materialize(implicit ctx: EvaluationContext): Value = cachedMaterialization match {
    case Some(v) => v
    case _ =>
      try {
        ctx.activateFrame(value, frame)
        val cm = value.materialize
        cachedMaterialization = Some(cm)
        cm
      } finally {
        ctx.dropFrame()
      }

  }

  /**
   * Reads the location straight from the wrapped value, with no frame and no cache.
   */
  override def location(): Location = value.location()
}

object ActiveFramedValue {
  /**
   * For example, a value whose requiresFrame is false comes back as the same object, so no wrapper
   * or cache is added.
   */
  def apply(value: Value, frame: Frame)(implicit ctx: EvaluationContext) : Value = {
    if(value.requiresFrame) {
      new FramedValue(value, frame)
    } else {
      value
    }
  }
}
