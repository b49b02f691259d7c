/*
 * Regex variant of contains: true if the pattern matches anywhere in the left string.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class StringContainsRegexOpNode(lhs: ValueNode, rhs: ValueNode) extends ContainsOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    // The search is unanchored, e.g. "abc" with pattern b+ finds "b", giving true.
    rhs.evaluate(ctx).findFirstIn(lhs.evaluate(ctx)) match {
      case Some(_) => true
      case None => false
    }
  }
}
