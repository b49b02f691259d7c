/*
 * Numeric less-or-equal for a string right operand, wrapped in NumberTypeCoercionNode because the
 * inherited evaluate casts it to Number.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.NumberTypeCoercionNode

class NumberLessOrEqualThanAnyOpNode(lhs : ValueNode, rhs : ValueNode) extends NumberLessOrEqualThanOpNode(lhs, new NumberTypeCoercionNode(rhs))
