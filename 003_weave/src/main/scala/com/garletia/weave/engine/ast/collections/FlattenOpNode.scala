/*
 * Flattens an array expression one level: evaluate copies each input item into a new sequence,
 * expanding array-typed items, and the companion's apply wraps operands that are not already
 * array-valued in an array coercion.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, AttributesValue, Value}
import com.garletia.weave.model.values.transforming.ValueTransformer.ArrayValueTransformer

import scala.collection.mutable.ArrayBuffer

class FlattenOpNode(lhs : ValueNode with ArrayValue) extends ValueNode with ArrayValue with Product1[ValueNode] {

  override def _1: ValueNode = lhs

  // Array items are spliced in one level deep; other items are kept as they are
  override def evaluate(implicit ctx: EvaluationContext): T = {
    val builder = new ArrayBuffer[Value]
    lhs.evaluate foreach { item =>
      val tpe = item.valueType
      // For [1, [2, [3]]] the result is [1, 2, [3]]; elements inside a spliced array are not
      // checked again.
      if(ArrayType == tpe) {
        builder ++= item.to(ArrayValueTransformer).evaluate
      } else {
        builder += item
      }
    }
    ArraySeq(builder.result())
  }

  /**
   * Attributes are taken from the input, not recomputed for the flattened result.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes
}

object FlattenOpNode {

  def apply(lhs : ValueNode) : ValueNode = lhs match {
    case av : ValueNode with ArrayValue => new FlattenOpNode(av)
    // Coercing here lets evaluate always iterate lhs as an array.
    case rhs => new FlattenOpNode(new ArrayTypeCoercionNode(rhs))
  }
}
