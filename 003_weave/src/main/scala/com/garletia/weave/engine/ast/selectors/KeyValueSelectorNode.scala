/*
 * Looks up a named key in an object node and reports that entry's value, type, attributes and key.
 * Each accessor evaluates obj with the current context and asks the result about keyNode. value
 * and valueType throw KeyNotFoundException when the entry is absent. attributes passes the Option
 * straight through, and key falls back to KeyValue.undefined.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.capabilities.KeyCapable
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{AttributesValue, KeyValue, NameValue, ObjectValue, Value}
import com.garletia.weave.model.values.wrappers.DelegateAnyValue

class KeyValueSelectorNode(key : ValueNode with NameValue,
                           obj : ValueNode with ObjectValue) extends ValueSelectorNode(key, obj) with DelegateAnyValue with KeyCapable {

  /**
   * No lookup result is stored on this node, so each accessor call evaluates obj again.
   */
  override def value(implicit ctx: EvaluationContext): Value = obj.evaluate(ctx).valueOf(keyNode) match {
    case Some(v) => v
    // The exception is built from the object's location, not the key's, together with the
    // evaluated key.
    case None => throw new KeyNotFoundException(obj.location(), keyNode.evaluate)
  }

  override def valueType(implicit ctx: EvaluationContext): Type = obj.evaluate(ctx).valueTypeOf(keyNode) match {
    case Some(v) => v
    case None => throw new KeyNotFoundException(obj.location(), keyNode.evaluate)
  }

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = obj.evaluate(ctx).attributesOf(keyNode)

  /**
    * Obtains the key for this value
    */
  override def key()(implicit ctx: EvaluationContext): KeyValue = obj.evaluate(ctx).key(keyNode) match {
    case Some(k) => k
    case _       => KeyValue.undefined
  }

}
