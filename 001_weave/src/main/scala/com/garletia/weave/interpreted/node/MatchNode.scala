/*
 * Defines the "match" operator: its name paired with the regex-matching node, plus a factory
 * building that binary node from two operands.
 */
package com.garletia.weave.interpreted.node

import com.garletia.weave.interpreted.node.operator.BinaryOpNode

object MatchNode {

  private val operatorName: String = "match"

  val operator: (String, Seq[StringRegexMatchOpNode.type]) = (operatorName, Seq(StringRegexMatchOpNode))

  def apply(lhs:ValueNode[_], rhs:ValueNode[_]) = {
    BinaryOpNode(operatorName, lhs, rhs, StringRegexMatchOpNode)
  }

}
