/*
 * Orders an object's key-value entries ascending by the result of a criteria function applied to
 * each entry. The sorted entries come back as an ObjectSeq, and attributes pass through unchanged
 * from the left operand.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.values.transforming.ValueTransformer
import com.garletia.weave.model.values.{AttributesValue, KeyValuePairValue, ObjectValue}

class ObjectOrderByOpNode(lhs: ValueNode with ObjectValue,
                          rhs: FunctionNode)
  extends OrderByOpNode(lhs, rhs) with ObjectValue {
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  override def evaluate(implicit ctx: EvaluationContext): T = {
    var i = 0
    // sortWith is stable, so entries whose criteria compare equal keep their input order; the
    // criteria function is re-run for both entries on every comparison.
    val sorted = lhs.evaluate.toSeq.sortWith((v1, v2) => {
      val property1 = v1.evaluate
      // The criteria function receives the value, and optionally the key as a string
      val value1 = rhs.maxArguments match {
        case 1 => rhs.evaluate(ctx)(new AttributeDelegateValue(property1._2, property1._1))
        case 2 => rhs.evaluate(ctx)(new AttributeDelegateValue(property1._2, property1._1), property1._1.to(ValueTransformer.StringValueTransformer))
      }
      val property2 = v2.evaluate
      val value2 = rhs.maxArguments match {
        case 1 => rhs.evaluate(ctx)(new AttributeDelegateValue(property2._2, property2._1))
        case 2 => rhs.evaluate(ctx)(new AttributeDelegateValue(property2._2, property2._1), property2._1.to(ValueTransformer.StringValueTransformer))
      }
      i = i + 1
      // A strict less-than sorts ascending; for results 3 and 5 the first entry goes first.
      value1.compareTo(value2) < 0
    }).iterator
    // The ObjectSeq reads from one iterator, so its entries can be traversed only once.
    new ObjectSeq {
      override def hasNext: Boolean = sorted.hasNext

      override def next(): KeyValuePairValue = sorted.next()
    }
  }
}
