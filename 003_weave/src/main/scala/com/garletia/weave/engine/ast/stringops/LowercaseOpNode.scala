/*
 * Lowercases the string a wrapped value node evaluates to, with the companion first coercing any
 * node to a string, and passes that node's attributes through unchanged.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{AttributesValue, StringValue}

class LowercaseOpNode(lhs: ValueNode with StringValue) extends ValueNode with StringValue with Product1[ValueNode with StringValue]
{
  override def _1: ValueNode with StringValue = lhs

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  override def evaluate(implicit ctx: EvaluationContext): String =
  {
    // toLowerCase() without a locale uses the JVM default locale.
    lhs.evaluate.toLowerCase()
  }
}

object LowercaseOpNode
{
  /**
   * Being implicit, this converts any ValueNode wherever a LowercaseOpNode is expected.
   */
  implicit def apply(lhs: ValueNode): LowercaseOpNode =
  {
    new LowercaseOpNode(StringTypeCoercionNode(lhs))
  }
}
