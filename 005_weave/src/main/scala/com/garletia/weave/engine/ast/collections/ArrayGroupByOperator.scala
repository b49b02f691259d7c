/*
 * Implements groupBy for an array and a function: the function is called with each element and its
 * index, and its result is coerced to a string. Elements sharing a string key are collected into
 * an array under that key in the resulting object.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.{ArraySeq, KeyValuePair}
import com.garletia.weave.model.types.{ArrayType, FunctionType, StringType}
import com.garletia.weave.model.values.{ArrayValue, FunctionValue, KeyValue, KeyValuePairValue, NumberValue, ObjectValue, Value}
import spire.math.Number

object ArrayGroupByOperator extends BinaryOperator {

  override def evaluate(lhs: Value[ArraySeq], rhs: FunctionValue, location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    var i = 0
    val groups = lhs.materialize.evaluate.toSeq.groupBy {
      case v => {
        // The second argument is the zero-based position, counted by i as groupBy visits elements
        // in order.
        val invoke = rhs.call(Seq(v, NumberValue(Number(i), location)))
        i = i + 1
        StringType.coerce(invoke).evaluate
      }
    }
    val groupByValues = groups.map {
      case (k, vs) => {
        KeyValuePairValue(KeyValuePair(KeyValue(k, location), ArrayValue(vs, location)))
      }
    }
    // Key order follows the Map built by groupBy, not first appearance.
    ObjectValue(groupByValues.iterator, location)
  }
  override val L = ArrayType

  override val R = FunctionType
}
