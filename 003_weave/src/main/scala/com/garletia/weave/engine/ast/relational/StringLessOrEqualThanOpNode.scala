/*
 * Less-or-equal on strings by lexicographic UTF-16 code-unit order, so uppercase precedes
 * lowercase: "Z" <= "a" yields true.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class StringLessOrEqualThanOpNode(lhs : ValueNode, rhs : ValueNode) extends LessOrEqualThanOpNode(lhs, rhs) {
  override def evaluate(ctx : EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[String] <= rhs.evaluate(ctx).asInstanceOf[String]
}
