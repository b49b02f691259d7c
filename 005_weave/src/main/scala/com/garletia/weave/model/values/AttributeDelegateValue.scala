/*
 * Wraps a value together with the qualified-name key it sits under, so the value keeps its key and
 * can report that key's attributes. Location comes from the delegate, and materializing rebuilds
 * the pair from materialized parts.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{AttributesCapable, DelegateLocationCapable, KeyCapable}
import com.garletia.weave.model.structure.{KeyValuePair, NameSeq, QualifiedName}
import com.garletia.weave.model.values.wrappers.DelegateValue

class AttributeDelegateValue(override val delegate: Value[_],
                             key: Value[QualifiedName]) extends DelegateValue[Any] with AttributesCapable with DelegateLocationCapable with KeyCapable {
  override def value(implicit ctx: EvaluationContext): Value[_] = delegate

  override def key() (implicit ctx: EvaluationContext) = key

  override def attributes(implicit ctx: EvaluationContext): Option[Value[NameSeq]] =
    key match {
      // Attributes belong to the key, not the value: they are passed through only when the key
      // value can carry them, otherwise there are none.
      case keyCapable: AttributesCapable => keyCapable.attributes
      case _ => None
  }

  override def materialize(implicit ctx: EvaluationContext): Value[Any] = new AttributeDelegateValue(delegate.materialize, key.materialize)
}

object AttributeDelegateValue {
  /**
   * A KeyValuePair holds the key first and the value second, so the two are swapped here to match
   * the constructor's value-then-key order.
   */
  def apply(keyValuePairValue: KeyValuePair) = new AttributeDelegateValue(keyValuePairValue._2, keyValuePairValue._1)
  def apply(v:Value[_ <: Any], k:Value[QualifiedName]) = new AttributeDelegateValue(v,k)
}
