package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

/**
 * Casts both values to String; case-sensitive, and an empty suffix always matches.
 */
class StringEndsWithStringOpNode(lhs: ValueNode, rhs: ValueNode) extends EndsWithOpNode(lhs, rhs) {

  /**
    * Returns whether the left string ends with the right string
    */
  override def evaluate(implicit ctx: EvaluationContext): Boolean = lhs.evaluate.asInstanceOf[String].endsWith(rhs.evaluate.asInstanceOf[String])
}
