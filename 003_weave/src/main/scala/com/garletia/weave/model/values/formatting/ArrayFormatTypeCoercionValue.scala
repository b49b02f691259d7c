/*
 * Coerces a wrapped value to an array when evaluated, picking a branch from the wrapped value's
 * declared type. Arrays pass through unchanged, objects and attribute sets become one element per
 * entry, ranges are wrapped, and any other type raises UnsupportedTypeCoercionException. Location
 * and schema are delegated to the wrapped value.
 */
package com.garletia.weave.model.values.formatting

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.collections.AttributeDelegateValue
import com.garletia.weave.model.capabilities.KeyCapable
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.structure.{ArraySeq, NameSeq, ObjectSeq}
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.coercion.UnsupportedTypeCoercionException
import com.garletia.weave.model.values.transforming.ValueTransformer._
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import com.garletia.weave.model.values.{ArrayValue, KeyValue, SchemaValue, StringValue, Value}

class ArrayFormatTypeCoercionValue(val c:Value) extends ArrayValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
    val array = this.c.valueType match {
      case arr if arr.isAssignableFrom(ArrayType) => this.c.evaluate.asInstanceOf[ArraySeq]
      case obj if obj.isAssignableFrom(ObjectType) =>
        // Each object entry is evaluated and wrapped in AttributeDelegateValue, giving one array
        // element per entry.
        val v : ArraySeq = this.c.evaluate.asInstanceOf[ObjectSeq].map((seq) => {
          AttributeDelegateValue(seq.evaluate)
        })
        v
      case tpe if tpe.isAssignableFrom(AttributesType) =>
        // each attribute becomes a value that also exposes its name as key
        this.c.evaluate.asInstanceOf[NameSeq].map(kv => {
          // Both value and key evaluate kv again on every call rather than caching the pair.
          new DelegateAnyValue with DelegateLocationCapable with KeyCapable {

            override val delegate: LocationCapable = kv

            override def value(implicit ctx: EvaluationContext): Value = kv.evaluate._2

            override def key(implicit ctx: EvaluationContext): KeyValue = kv.evaluate._1.to(KeyValueTransformer)
          }
        })
      // The range is passed to ArraySeq together with this coercion value itself.
      case r if r.isAssignableFrom(RangeType) => ArraySeq(this.c.evaluate.asInstanceOf[Range], this)
      case _ =>
        throw new UnsupportedTypeCoercionException(this.c.location(), this.c.valueType, this.valueType)
    }
    array
  }

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = this.c.schema

  /**
   * String value that always evaluates to str while reporting delegateValue's location.
   */
  class ArrayFormatStringValue(str : String, delegateValue : LocationCapable) extends StringValue with DelegateLocationCapable {

    override def delegate: LocationCapable = delegateValue

    override def evaluate(implicit ctx: EvaluationContext): String = str
  }

  override val delegate: LocationCapable = c
}
