/*
 * Numeric less-or-equal for any left operand, wrapped in NumberTypeCoercionNode because the
 * inherited evaluate casts both sides to Number.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.NumberTypeCoercionNode

class AnyLessOrEqualThanNumberOpNode(lhs : ValueNode, rhs : ValueNode) extends NumberLessOrEqualThanOpNode(new NumberTypeCoercionNode(lhs), rhs)
