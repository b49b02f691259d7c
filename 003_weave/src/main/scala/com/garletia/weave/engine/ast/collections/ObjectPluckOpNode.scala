/*
 * Plucks an object into an array: every entry of the evaluated left operand is evaluated into a
 * key and a value, and the right-hand function is applied to each entry, giving one array element
 * per entry.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.values.transforming.ValueTransformer.StringValueTransformer
import com.garletia.weave.model.values._

class ObjectPluckOpNode(lhs : ValueNode with ObjectValue, rhs : FunctionNode) extends PluckOpNode(lhs , rhs) with ArrayValue{

  override def evaluate(implicit ctx : EvaluationContext) : T = {
    // The cast assumes the left operand evaluates to an ObjectSeq; any other result throws a
    // ClassCastException.
    lhs.evaluate.asInstanceOf[ObjectSeq].map { (kv : KeyValuePairValue) =>
      val ekv: KeyValuePair = kv.evaluate
      val key : KeyValue = ekv._1
      val value : Value = ekv._2
      // Arguments go value first, then the key converted to a string, and each one is wrapped
      // together with the key itself.
      rhs.evaluate.apply(new AttributeDelegateValue(value, key), new AttributeDelegateValue(key.to(StringValueTransformer), key))
    }

  }
}
