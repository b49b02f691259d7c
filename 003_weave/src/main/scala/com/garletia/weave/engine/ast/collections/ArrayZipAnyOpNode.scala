/*
 * Lazily pairs each element of the left array with the right node, yielding one two-element array
 * per left element.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.ArrayValue

class ArrayZipAnyOpNode(lhs : ValueNode with ArrayValue, rhs : ValueNode) extends ZipOpNode(lhs, rhs) with ArrayValue {

  override def evaluate(implicit ctx: EvaluationContext): T = {
    // Captured because inside the anonymous ArraySeq below, this refers to the sequence rather
    // than the node.
    val that = this
    new ArraySeq {
      private val elhs: ArraySeq = lhs.evaluate.asInstanceOf[ArraySeq]
      override def hasNext: Boolean = elhs.hasNext

      override def next(): ArrayValue = {
        ArrayValue(List(elhs.next(), rhs), that)
      }
    }
  }
}
