/*
 * Groups the elements of an array by the string produced by a criterion function and returns the
 * groups as an object, one key per distinct string, each mapped to an array of its elements.
 * Grouping is deferred until the result is first iterated.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.literals.NumberNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.values.KeyValuePairValue.MaterializedKeyValuePairValue
import com.garletia.weave.model.values.transforming.ValueTransformer.StringValueTransformer
import com.garletia.weave.model.values.{ArrayValue, KeyValue, KeyValuePairValue, Value}

class ArrayGroupByOpNode(lhs: ValueNode with ArrayValue,
                         rhs: FunctionNode) extends GroupByOpNode(lhs, rhs) {

  override def evaluate(implicit ctx: EvaluationContext): T = {
    // Inside the anonymous ObjectSeq `this` is the sequence, so the node is captured here for the
    // KeyValue and ArrayValue built below.
    val that = this
    new ObjectSeq {

      // Lazy, so grouping runs once, on the first hasNext or next, and both share one iterator.
      private lazy val grouped: Iterator[MaterializedKeyValuePairValue] = {
        // index of the current element, passed to two-argument criteria
        var i = 0
        // Within each group, element order is kept: results "x", "y", "x" for a, b, c give x → [a,
        // c] and y → [b].
        val groups = lhs.evaluate.toSeq.groupBy((v: Value) => {
          val invoke = rhs.maxArguments match {
            case 1 => rhs.evaluate.apply(v)
            case 2 => rhs.evaluate.apply(v, NumberNode(i))
          }
          // Incremented after the call, so the first element gets index 0.
          i = i + 1
          // Keys are compared as strings, so results with the same string form share a group.
          invoke.to(StringValueTransformer).evaluate
        })
        val groupByValues = groups.map(entry => KeyValuePairValue(KeyValuePair(KeyValue(entry._1, that), ArrayValue(entry._2, that))))
        groupByValues.iterator
      }

      override def next(): KeyValuePairValue = grouped.next()

      override def hasNext: Boolean = grouped.hasNext
    }
  }
}
