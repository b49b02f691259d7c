package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.interpreted.node.structure.header.HeaderNode
import com.garletia.weave.model.values.Value

/**
 * A script: its header (directives and declarations) and its body. Running it binds the header
 * imports and declarations, in their order, and then runs the body.
 */
class DocumentNode(val header: HeaderNode, val body: ValueNode[_]) extends ValueNode[Any] with Product2[HeaderNode, ValueNode[_]] {

  override def _1: HeaderNode = header

  override def _2: ValueNode[_] = body

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Any] = {
    header.bind
    body.execute.asInstanceOf[Value[Any]]
  }
}
