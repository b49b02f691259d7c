/*
 * Holds a name-value pair as a runtime value. Materializing evaluates the pair once and also
 * materializes both halves, so the snapshot does not hold an unmaterialized half. The snapshot
 * keeps this value as its location delegate and the same schema. Similarity coerces the other side
 * and checks each half with isSimilarTo. equals requires matching value types and compares the
 * halves with equals. Pairs cannot be ordered.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.structure.NameValuePair
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{NameValuePairType, Type}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.capabilities.UnknownLocationCapable
import com.garletia.weave.parser.location.LocationCapable
import spire.math._

trait NameValuePairValue extends Value[NameValuePair] {

  override def valueType(implicit ctx: EvaluationContext): Type = NameValuePairType

  override def materialize(implicit ctx: EvaluationContext): NameValuePairValue = {
    val env = evaluate
    // _1 and _2 are the two halves. Each is materialized before rebuilding the pair, not just the
    // outer wrapper.
    new NameValuePairValue.MaterializedNameValuePairValue(NameValuePair(env._1.materialize, env._2.materialize), this, schema)
  }

  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    val fromValue: NameValuePair = evaluate
    val toEvaluate = NameValuePairType.coerce(value).evaluate
    // The coerced side's halves are the receivers and this side's halves are the arguments, so the
    // other side's isSimilarTo rules decide each half.
    toEvaluate._1.isSimilarTo(fromValue._1) && toEvaluate._2.isSimilarTo(fromValue._2)
  }

  override def equals(value: Value[_])(implicit ctx: EvaluationContext): Boolean =  {
    val thisType = valueType
    val otherType = value.valueType
    // The cast on the other value's result relies on this type check. A mismatch returns false
    // rather than trying coercion, unlike isSimilarTo.
    if (thisType == otherType) {
      val lkv:NameValuePair = evaluate
      val rkv:NameValuePair = value.evaluate.asInstanceOf[NameValuePair]
      lkv._1.equals(rkv._1) && lkv._2.equals(rkv._2)
    }
    else {
      false
    }
  }

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
    // Any call throws, carrying this value's location and the pair type.
    throw new UnableToCompareException(location(), NameValuePairType)
  }
}

object NameValuePairValue {

  class MaterializedNameValuePairValue(val value: NameValuePair, override val delegate: LocationCapable, theSchema: Option[Value[Schema]] = None) extends NameValuePairValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): NameValuePair = value
    override def materialize(implicit ctx: EvaluationContext): NameValuePairValue = this

    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
  }

  /**
   * Defaults give an unknown location and no schema when only the pair is supplied.
   */
  implicit def apply(value: NameValuePair,
                     delegate: LocationCapable = UnknownLocationCapable,
                     schema: Option[Value[Schema]] = None): MaterializedNameValuePairValue = {
    new MaterializedNameValuePairValue(value, delegate, schema)
  }
}
