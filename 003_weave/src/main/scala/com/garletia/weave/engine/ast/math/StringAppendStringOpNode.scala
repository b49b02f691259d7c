/*
 * Concatenates two strings with lhs first: "ab" with "cd" gives "abcd". An empty operand leaves
 * the other one unchanged.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.values.StringValue

class StringAppendStringOpNode(lhs: ValueNode, rhs: ValueNode) extends AppendOpNode(lhs, rhs) with StringValue{
  override def evaluate(implicit ctx: EvaluationContext): String = lhs.evaluate.asInstanceOf[String].concat(rhs.evaluate.asInstanceOf[String])
}
