/*
 * Compares a value of any type against a number by wrapping the left operand in a number coercion
 * node, then reusing the numeric greater-or-equal comparison.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.NumberTypeCoercionNode

class AnyGreaterOrEqualThanNumberOpNode(lhs : ValueNode,
                                     rhs : ValueNode) extends NumberGreaterOrEqualThanOpNode(new NumberTypeCoercionNode(lhs), rhs) {

}
