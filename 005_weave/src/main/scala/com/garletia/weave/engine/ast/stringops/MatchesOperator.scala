/*
 * Binds the operator name "matches" to StringMatchOperator, both when building AST nodes and in
 * the pair that maps the name to its operators.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.ast.{BinaryOpNode, ValueNode}

object MatchesOperator {
    def apply(lhs : ValueNode[_], rhs : ValueNode[_]): BinaryOpNode = BinaryOpNode("matches", lhs, rhs, StringMatchOperator)
    val operator = "matches" -> Seq(StringMatchOperator)
}
