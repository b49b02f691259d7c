/*
 * Merges two objects by appending the rhs fields after the lhs fields. The rhs is passed as a
 * function, so when it is evaluated is left to the ++ on ObjectSeq.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.values.ObjectValue

class ObjectAppendObjectOpNode(lhs: ValueNode, rhs: ValueNode) extends AppendOpNode(lhs, rhs) with ObjectValue{
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = lhs.evaluate.asInstanceOf[ObjectSeq] ++ (() => rhs.evaluate.asInstanceOf[ObjectSeq])
}
