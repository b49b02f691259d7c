/*
 * String greater-than through Scala's lexicographic compare on UTF-16 code units, so "b" > "abc"
 * is true but "Z" > "a" is false.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class StringGreaterThanOpNode(lhs: ValueNode, rhs: ValueNode) extends GreaterThanOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    lhs.evaluate(ctx).asInstanceOf[String] > rhs.evaluate(ctx).asInstanceOf[String]
  }
}
