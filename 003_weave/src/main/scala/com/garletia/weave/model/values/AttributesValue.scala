/*
 * Models attribute collections as values whose evaluation yields a NameSeq of name/value pairs.
 * Materializing evaluates the pairs, materializes each one, and wraps the list in
 * MaterializedAttributesValue. That wrapper keeps the original value as its location delegate and
 * returns itself when materialized again. Similarity and equality walk both sequences pairwise in
 * order, while comparison always throws. The companion's implicit apply overloads build
 * materialized instances from a sequence, with or without a location source.
 */
package com.garletia.weave.model.values

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, EmptyLocationCapable, LocationCapable}
import com.garletia.weave.model.structure.NameSeq
import com.garletia.weave.model.types.{AttributesType, Type}
import com.garletia.weave.model.values.transforming.ValueTransformer
import spire.math.Number

trait AttributesValue extends Value {
  type T = NameSeq

  override def valueType(implicit ctx: EvaluationContext): Type = AttributesType

  override def materialize(implicit ctx: EvaluationContext): AttributesValue = new AttributesValue.MaterializedAttributesValue(evaluate.toList.map(_.materialize), this);

  override def isSimilarTo(value: Value)(implicit ctx: EvaluationContext): Boolean = {
    val left = evaluate
    // The other value is converted with the attributes transformer first, so a value of another
    // type can still be similar, whereas equals requires matching types.
    val right = value.to(ValueTransformer.AttributesValueTransformer).evaluate
    while (left.hasNext) {
      if (right.hasNext) {
        val l = left.next()
        val r = right.next()
        if (!l.isSimilarTo(r)) {
          return false
        }
      } else {
        return false
      }
    }
    // Both sequences must end together, so a longer right side fails.
    !right.hasNext
  }

  override def equals(value: Value)(implicit ctx: EvaluationContext): Boolean = {
    if (valueType != value.valueType) {
      false
    } else {
      val left = evaluate
      val right = value.evaluate
      while (left.hasNext && right.hasNext) {
        val l = left.next()
        val r = right.next()
        if (!l.equals(r)) {
          return false
        }
      }
      // Pairs are matched by position, so the same pairs in a different order are unequal.
      !left.hasNext && !right.hasNext
    }
  }

  /**
    * Attributes have no ordering, so comparing them always fails.
    */
  override def compareTo(value: Value)(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location, AttributesType)
}

object AttributesValue {

  class MaterializedAttributesValue(val value: Seq[NameValuePairValue], override val delegate: LocationCapable) extends AttributesValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): T = NameSeq(value)

    override def materialize(implicit ctx: EvaluationContext): AttributesValue = this
  }

  implicit def apply(value: Seq[NameValuePairValue], delegate: LocationCapable): MaterializedAttributesValue = new MaterializedAttributesValue(value, delegate)

  /**
   * Without a delegate, an anonymous EmptyLocationCapable supplies the location.
   */
  implicit def apply(value: Seq[NameValuePairValue]): MaterializedAttributesValue = new MaterializedAttributesValue(value, new EmptyLocationCapable {})
}
