/*
 * String literal nodes that double as StringValues, and are never given attributes, with an
 * implicit conversion from plain Scala strings.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{AttributesValue, StringValue}

/**
 * A None here means every string node reports no attributes.
 */
abstract class StringNode extends ValueNode with StringValue {
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = None
}

class LiteralStringNode(val str: String) extends StringNode {

  override def evaluate(implicit ctx: EvaluationContext): String = str

  override def materialize(implicit ctx: EvaluationContext): StringValue = this

}

object StringNode {

  /**
   * Sitting in the companion, this conversion applies wherever a StringNode is expected, without
   * an import: "abc" becomes a LiteralStringNode.
   */
  implicit def apply(v: String) = new LiteralStringNode(v)

}
