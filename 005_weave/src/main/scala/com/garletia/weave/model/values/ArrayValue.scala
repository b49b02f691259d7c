/*
 * Array values for the evaluator. The ArrayValue trait builds type, similarity, equality, hashing
 * and materialization on whatever ArraySeq a concrete class returns from evaluate. The companion's
 * factories choose the backing (a materialized list, an iterator or an existing ArraySeq) along
 * with a location delegate and an optional schema. Materializing walks every element, materializes
 * each one and wraps the results in a list-backed value that keeps this value's schema.
 * DynamicArrayValue gathers its elements in a mutable buffer before evaluation.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{ArrayType, Type}
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable
import spire.math.Number

trait ArrayValue extends Value[ArraySeq] {
  type T = ArraySeq

  override def valueType(implicit ctx: EvaluationContext) : Type = ArrayType

  override def materialize(implicit ctx: EvaluationContext): Value[ArraySeq] = {
    // Evaluates the whole sequence through toList, so every element is materialized now. The
    // original value becomes the location delegate.
    new ArrayValue.MaterializedArrayValue(evaluate.toList.map(_.materialize(ctx)), this, schema(ctx))
  }

  /**
   * The argument is first coerced to an array, then the elements are compared pairwise and the
   * lengths must match. For example, [1,2] against [1,2,3] runs out on the left and returns false
   * at the final length check. A failed coercion or an invalid boolean gives false instead of
   * propagating.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      val left = evaluate
      val right = ArrayType.coerce(value).evaluate
      while (left.hasNext) {
        if (!right.hasNext)
          return false
        if (!left.next.isSimilarTo(right.next()))
          return false
      }
      if (right.hasNext)
        false
      else
        true
    } catch {
      case e: UnsupportedTypeCoercionException =>
        false
      case e: InvalidBooleanException =>
        false
    }
  }

  /**
   * Arrays have no ordering, so this throws for every argument.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), ArrayType)

  /**
   * Starts at -1 and folds each element's hash as 37*result+h. Element hashes 5 and 7 give 37*-1+5
   * = -32, then 37*-32+7 = -1177. An empty array hashes to -1.
   */
  override def hashCode(implicit ctx: EvaluationContext): Int = {
    var result: Int = -1
    val it: Iterator[Value[_]] = evaluate
    for (v <- it) {
      result = 37 * result + v.hashCode(ctx)
    }
    result
  }

  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // The other value must report the same type before the cast to ArraySeq below. Elements are
    // then compared in order, and any length mismatch returns false.
    if (valueType == value.valueType) {
      val left = evaluate
      val right = value.evaluate.asInstanceOf[ArraySeq]
      while (left.hasNext) {
        if (!right.hasNext)
          return false
        if (!left.next().equals(right.next()))
          return false
      }
      if (right.hasNext)
        false
      else
        true
    } else {
      return false
    }
  }

}

object ArrayValue {

  class MaterializedArrayValue(val value: Seq[Value[_]], override val delegate: LocationCapable, theSchema : Option[Value[Schema]]) extends ArrayValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): ArraySeq = ArraySeq(value)

    override def materialize(implicit ctx: EvaluationContext): ArrayValue = this

    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
  }

  class IteratorArrayValue(val value: Iterator[Value[_]], override val delegate: LocationCapable) extends ArrayValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): ArraySeq = ArraySeq(value)
  }

  class ArraySeqArrayValue(val value: ArraySeq, override val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends ArrayValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): ArraySeq = value

    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] =  theSchema
  }

  /**
   * Goes through the Seq overload with an unknown location and no schema.
   */
  def apply(value: Array[Value[_]]) : ArrayValue= apply(value.toSeq, UnknownLocationCapable)

  def apply(value: Seq[Value[_]], delegate: LocationCapable, theSchema : Option[Value[Schema]] = None) : ArrayValue = apply(ArraySeq(value), delegate, theSchema)

  def apply(value: Iterator[Value[_]], location: LocationCapable) : ArrayValue = new IteratorArrayValue(value, location)

  def apply(value: ArraySeq, location: LocationCapable) : ArrayValue = new ArraySeqArrayValue(value, location, None)

  def apply(value: ArraySeq) : ArrayValue = apply(value, UnknownLocationCapable)

  def apply(value: ArraySeq, location: LocationCapable, theSchema : Option[Value[Schema]]) : ArrayValue = new ArraySeqArrayValue(value, location, theSchema)

}

class DynamicArrayValue(override val delegate: LocationCapable) extends ArrayValue with DelegateLocationCapable {
  /**
   * Evaluate wraps the buffer as it stands, so elements added afterwards show up in later
   * evaluations.
   */
  var data: scala.collection.mutable.ArrayBuffer[Value[_]] = scala.collection.mutable.ArrayBuffer()

  def add(elements: Value[_]): DynamicArrayValue = {
    data += elements
    this
  }

  /**
   * Appends only when condition is true. It returns this either way, which keeps chained calls
   * working.
   */
  def addConditional(elements: Value[_], condition: Boolean): DynamicArrayValue = {
    if (condition) {
      data += elements
    }
    this
  }

  override def evaluate(implicit ctx: EvaluationContext): T = ArraySeq(data)
}
