/*
 * Compares a number with an operand of another type by coercing only the right side through
 * NumberTypeCoercionNode, then comparing numerically.
 */
package com.garletia.weave.engine.ast.relational


import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.NumberTypeCoercionNode

class NumberLessThanAnyOpNode(lhs: ValueNode, rhs: ValueNode) extends NumberLessThanOpNode(lhs, NumberTypeCoercionNode(rhs))
