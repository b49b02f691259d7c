/*
 * Array-minus-array removal: keeps, in their order, each left element for which no right element
 * reports isSimilarTo.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.ArrayValue

class ArrayRemoveAllArrayOpNode(lhs: ValueNode, rhs: ValueNode) extends RemoveOpNode(lhs, rhs) with ArrayValue {

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
    // The right side is evaluated once, before the left, and held in a memoizing Stream so every
    // left element can rescan it.
    val rhsArray = rhs.evaluate.toStream
    lhs.evaluate.filterNot(v => rhsArray.exists(v1 => v1.isSimilarTo(v)))
  }
}
