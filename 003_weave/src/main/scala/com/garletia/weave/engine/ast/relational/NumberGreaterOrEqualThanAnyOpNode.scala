/*
 * Compares a number against an operand of another type by wrapping the right operand in a number
 * coercion node, then reusing the numeric comparison.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.NumberTypeCoercionNode

class NumberGreaterOrEqualThanAnyOpNode(lhs : ValueNode,
                                        rhs : ValueNode) extends NumberGreaterOrEqualThanOpNode(lhs, new NumberTypeCoercionNode(rhs)) {

}
