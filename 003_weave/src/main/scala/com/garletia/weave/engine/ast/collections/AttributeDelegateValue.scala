/*
 * Pairs a value with the key it sat under, so the value can be passed on while its attributes
 * still come from that key; the companion turns key-value pairs into these wrappers implicitly.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.{AttributesCapable, KeyCapable}
import com.garletia.weave.model.location.DelegateLocationCapable
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import com.garletia.weave.model.values.{AttributesValue, KeyValue, Value}

import scala.language.implicitConversions

class AttributeDelegateValue(override val delegate: Value, key: KeyValue) extends DelegateAnyValue with AttributesCapable with DelegateLocationCapable with KeyCapable {

  override def value(implicit ctx: EvaluationContext): Value = delegate

  override def key()(implicit ctx: EvaluationContext): KeyValue = key

  /**
   * Attributes are read from the key, not from the wrapped value.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = key.attributes
}

object AttributeDelegateValue {

  /**
   * The pair's second element is the value and its first is the key, so they are swapped to match
   * the constructor's order.
   */
  implicit def apply(keyValuePairValue: KeyValuePair): AttributeDelegateValue = new AttributeDelegateValue(keyValuePairValue._2, keyValuePairValue._1)

  implicit def apply(v: Value, k: KeyValue): AttributeDelegateValue = new AttributeDelegateValue(v, k)

}
