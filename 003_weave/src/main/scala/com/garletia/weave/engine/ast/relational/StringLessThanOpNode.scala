/*
 * Lexicographic less-than for strings: both results are cast to String and compared by UTF-16 char
 * value, so "Z" < "a" is true because 90 is below 97.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class StringLessThanOpNode(lhs: ValueNode, rhs: ValueNode) extends LessThanOpNode(lhs, rhs) {

  override def evaluate(ctx: EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[String] < rhs.evaluate(ctx).asInstanceOf[String]
}
