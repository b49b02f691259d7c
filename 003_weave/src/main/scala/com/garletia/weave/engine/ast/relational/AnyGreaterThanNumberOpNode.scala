/*
 * Compares a value of any type with a number by wrapping the left operand in number coercion
 * before the numeric greater-than comparison.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.NumberTypeCoercionNode

class AnyGreaterThanNumberOpNode(lhs: ValueNode, rhs: ValueNode) extends NumberGreaterThanOpNode(new NumberTypeCoercionNode(lhs), rhs)
