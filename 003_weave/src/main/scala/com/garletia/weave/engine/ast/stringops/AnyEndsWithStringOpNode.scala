/*
 * Reuses the string suffix check for a left operand of any type by first wrapping it in
 * StringTypeCoercionNode.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode

class AnyEndsWithStringOpNode(lhs : ValueNode, rhs : ValueNode) extends StringEndsWithStringOpNode(new StringTypeCoercionNode(lhs), rhs)
