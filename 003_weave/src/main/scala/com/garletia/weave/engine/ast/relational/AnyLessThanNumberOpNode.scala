/*
 * Compares an operand of any type with a number by first coercing the left side through
 * NumberTypeCoercionNode, then comparing numerically.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.NumberTypeCoercionNode

class AnyLessThanNumberOpNode(lhs: ValueNode, rhs: ValueNode) extends NumberLessThanOpNode(NumberTypeCoercionNode(lhs), rhs)
