package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.structure.{DynamicNameSeq, NameSeq}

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

/**
 * The buffer mixes single pairs from add with whole values from addAll. It is mutable and nothing
 * here synchronizes it.
 */
class DynamicAttributesValue(override val delegate: LocationCapable) extends AttributesValue
  with DelegateLocationCapable {

  var data: scala.collection.mutable.ArrayBuffer[Value[_]] = scala.collection.mutable.ArrayBuffer[Value[_]]()

  def add(value: NameValuePairValue): DynamicAttributesValue = {
    data += value
    this
  }

  /**
   * Returns this even when nothing is added, so chained calls keep working.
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
   * A fresh sequence is built over the buffer on every call, so pairs added later appear in later
   * evaluations.
   */
  override def evaluate(implicit ctx: EvaluationContext): T = new DynamicNameSeq(data.toIterator)
}
