/*
 * Mirrors the any-left case by wrapping the right operand in StringTypeCoercionNode before the
 * suffix check.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode

class StringEndsWithAnyOpNode(lhs : ValueNode, rhs : ValueNode) extends StringEndsWithStringOpNode(lhs, new StringTypeCoercionNode(rhs))
