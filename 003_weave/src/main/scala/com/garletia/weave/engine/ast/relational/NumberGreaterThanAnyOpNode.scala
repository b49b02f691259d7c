/*
 * Compares a number with a value of another type by coercing the right operand to a number first.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.NumberTypeCoercionNode

class NumberGreaterThanAnyOpNode(lhs: ValueNode, rhs: ValueNode) extends NumberGreaterThanOpNode(lhs, new NumberTypeCoercionNode(rhs))
