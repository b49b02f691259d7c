/*
 * Models attribute lists as ordered sequences of name/value pairs behind one trait, with three
 * ways to hold them: a fixed Seq, an existing NameSeq, or a buffer that grows as pairs are added.
 * The trait supplies materialisation, loose and strict comparison, and refuses ordering, while
 * each class only supplies evaluate and, for the fixed kinds, the schema. The companion object
 * builds the Seq-backed kind without a schema.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.structure.{DynamicNameSeq, NameSeq}
import com.garletia.weave.model.types.{AttributesType, Type}
import com.garletia.weave.model.capabilities.UnknownLocationCapable
import spire.math.Number

trait AttributesValue extends Value[NameSeq] {
  type T = NameSeq

  override def valueType(implicit ctx: EvaluationContext): Type = AttributesType

  /**
   * Each element of the evaluated sequence is materialised in turn, and this value becomes the
   * location delegate; the schema is carried over unchanged.
   */
  override def materialize(implicit ctx: EvaluationContext): AttributesValue = new MaterializedAttributesValue(evaluate.toList.map(_.materialize), this, schema)

  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    val left = evaluate
    // The other value is first coerced to attributes, then both sides are walked pair by pair in
    // order, so order matters: (a, b) against (b, a) fails on the first pair.
    val right = AttributesType.coerce(value).evaluate
    while (left.hasNext) {
      if (right.hasNext) {
        val l = left.next()
        val r = right.next()
        if (!l.isSimilarTo(r)) {
          return false
        }
      } else {
        // Right side ran out first, e.g. (a, b) against (a), so the lists differ in length.
        return false
      }
    }
    !right.hasNext
  }

  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // Unlike isSimilarTo, no coercion happens here; a value of another type is never equal.
    if (valueType != value.valueType) {
      false
    } else {
      val left = evaluate
      val right = value.evaluate.asInstanceOf[NameSeq]
      while (left.hasNext && right.hasNext) {
        val l = left.next()
        val r = right.next()
        if (!l.equals(r)) {
          return false
        }
      }
      // True only when both sides ran out together, which rules out one list being a prefix of the
      // other.
      !left.hasNext && !right.hasNext
    }
  }

  /**
    * Attributes have no ordering, so comparing them always fails.
    */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location, AttributesType)
}

object AttributesValue {

  /**
   * These factories never attach a schema; the one without a delegate reports an unknown location.
   */
  def apply(value: Seq[NameValuePairValue], delegate: LocationCapable): MaterializedAttributesValue = new MaterializedAttributesValue(value, delegate, None)

  def apply(value: Seq[NameValuePairValue]): MaterializedAttributesValue = new MaterializedAttributesValue(value, UnknownLocationCapable, None)

  def apply(value: Array[NameValuePairValue]): MaterializedAttributesValue = apply(value.toSeq)
}

class MaterializedAttributesValue(val value: Seq[NameValuePairValue], override val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends AttributesValue
  with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): NameSeq = NameSeq(value)

  override def materialize(implicit ctx: EvaluationContext): AttributesValue = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}

class NameSeqAttributesValue(val value: NameSeq, override val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends AttributesValue
  with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): NameSeq = value

  override def materialize(implicit ctx: EvaluationContext): AttributesValue = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}

class DynamicAttributesValue(override val delegate: LocationCapable) extends AttributesValue
  with DelegateLocationCapable {

  /**
   * Holds single pairs and whole values from addAll together, in the order they were added.
   */
  var data: scala.collection.mutable.ArrayBuffer[Value[_]] = scala.collection.mutable.ArrayBuffer[Value[_]]()

  def add(value: NameValuePairValue): DynamicAttributesValue = {
    data += value
    this
  }

  /**
   * The pair is appended only when the flag is true; it returns this in both cases so calls can be
   * chained.
   */
  def addConditional(value: NameValuePairValue, conditional: Boolean): DynamicAttributesValue = {
    if (conditional) {
      data += value
    }
    this
  }

  def addAll(value: Value[_]): DynamicAttributesValue = {
    data += value
    this
  }

  /**
   * Each call wraps an iterator over the buffer, so it reflects the pairs added before that call.
   */
  override def evaluate(implicit ctx: EvaluationContext): T = new DynamicNameSeq(data.toIterator)
}
