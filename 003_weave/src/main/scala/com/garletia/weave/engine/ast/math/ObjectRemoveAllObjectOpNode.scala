/*
 * Object-minus-object removal: evaluates the right object first, then keeps each left entry unless
 * some right entry isSimilarTo it.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.values.ObjectValue

class ObjectRemoveAllObjectOpNode(lhs: ValueNode, rhs: ValueNode) extends RemoveOpNode(lhs, rhs) with ObjectValue {

  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = {
    val rhsObject = rhs.evaluate
    // Each left entry may scan every right entry, so cost grows with the product of both sizes.
    lhs.evaluate.filterNot(v => rhsObject.exists(v1 => v1.isSimilarTo(v)))
  }
}
