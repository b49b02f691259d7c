/*
 * Binary values: a trait that compares byte arrays by content and materializes into a wrapper
 * holding the evaluated bytes. The concrete MaterializedBinaryValue takes its location from a
 * delegate and keeps its schema as given. The companion builds it with unknown location and no
 * schema by default.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable
import spire.math._

trait BinaryValue extends Value[Array[Byte]] with PrimitiveValue {
  self =>
  type T = Array[Byte]

  override def valueType(implicit ctx: EvaluationContext): Type = BinaryType

  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      // Arrays.equals compares contents, so two distinct arrays holding the same bytes count as
      // similar; the other side is first coerced to binary.
      java.util.Arrays.equals(this.evaluate, BinaryType.coerce(value).evaluate)
    } catch {
      // A value that cannot be coerced to binary is simply not similar, rather than an error.
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }
  }

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    // Binary values have no ordering, so every comparison fails, reporting this value's location.
    throw new UnableToCompareException(self.location, BinaryType)
  }

  /**
   * Evaluates once and keeps the bytes, with this value as the location source and its current
   * schema.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[Array[Byte]] = new MaterializedBinaryValue(evaluate, this, schema)
}

class MaterializedBinaryValue(val value: Array[Byte],
                              override val delegate: LocationCapable,
                              theSchema: Option[Value[Schema]]) extends BinaryValue with DelegateLocationCapable {
  self =>
  override def evaluate(implicit ctx: EvaluationContext): Array[Byte] = value

  /**
   * Already holds evaluated bytes, so materializing again returns the same instance.
   */
  override def materialize(implicit ctx: EvaluationContext): BinaryValue = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}

object BinaryValue {
  def apply(value: Array[Byte], location: LocationCapable = UnknownLocationCapable, theSchema: Option[Value[Schema]] = None): MaterializedBinaryValue = new
      MaterializedBinaryValue(value, location, theSchema)
}
