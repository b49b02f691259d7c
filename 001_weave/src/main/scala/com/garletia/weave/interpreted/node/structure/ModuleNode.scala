package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.interpreted.node.structure.header.HeaderNode
import com.garletia.weave.interpreted.node.structure.header.directives.VarDirective
import com.garletia.weave.interpreted.node.{AstNode, Module}
import com.garletia.weave.interpreted.{ExecutionContext, Frame}
import com.garletia.weave.model.values.Value

/**
 * A module: its name and its header. Loading it binds the header's imports and declarations, in
 * their order, in a frame of its own, which its functions keep.
 */
class ModuleNode(val name: String, val header: HeaderNode) extends AstNode with Product2[String, HeaderNode] {

  override def _1: String = name

  override def _2: HeaderNode = header

  def declaredNames: Seq[String] = header.directives.collect {
    case VarDirective(variable, _) => variable.name
  }

  def load(implicit ctx: ExecutionContext): Module = {
    val frame = Frame(new Array[Value[_]](header.variableTable.size()), this)
    ctx.pushFrame(frame)
    try {
      header.bind
    } finally {
      ctx.dropFrame()
    }
    new Module(name, frame, header.variableTable)
  }
}
