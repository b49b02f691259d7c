package com.garletia.weave.parser.ast.dynamic

import com.garletia.weave.parser.ast.{BaseAstNode, ValueNode}

/**
 * As a Product2, _1 is rangeStart and _2 is rangeEnd.
 */
case class DynamicRangeNode(rangeStart : ValueNode, rangeEnd : ValueNode) extends BaseAstNode with ValueNode with Product2[ValueNode, ValueNode] {

  override def _1: ValueNode = rangeStart

  override def _2: ValueNode = rangeEnd
}
