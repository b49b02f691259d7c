/*
 * Upper-cases the string produced by an operand node during evaluation; the companion wraps any
 * value node in a string coercion before building the node.
 */
package com.garletia.weave.engine.ast.stringops

import java.lang.String

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode
import com.garletia.weave.engine.ast.{ValueNode}
import com.garletia.weave.model.values.StringValue

class UppercaseOpNode(lhs : ValueNode with StringValue) extends ValueNode with StringValue with Product1[ValueNode with StringValue]
{
    override def evaluate(implicit ctx: EvaluationContext): String = {
        // Uses the JVM default locale, so results can differ between hosts.
        lhs.evaluate.toUpperCase
    }

    override def _1: ValueNode with StringValue = lhs
}

object UppercaseOpNode {
    /**
     * Being implicit, this lets any ValueNode convert where an UppercaseOpNode is expected.
     */
    implicit def apply(lhs : ValueNode) = new UppercaseOpNode(StringTypeCoercionNode(lhs))
}
