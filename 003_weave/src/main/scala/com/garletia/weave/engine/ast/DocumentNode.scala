package com.garletia.weave.engine.ast

import com.garletia.weave.engine.ast.header.HeaderNode

class DocumentNode(header: HeaderNode, root: ValueNode) extends Node with Product2[HeaderNode, ValueNode] with PositionableNode {

  override def _1: HeaderNode = header

  override def _2: ValueNode = root

  // Links the child to its parent, then walks down the child's own node parts
  private def setParent(parent : Node, child : Node): Unit = {
    child.parent(parent)
    child match {
      case ast : Product => ast.productIterator.filter(part => part.isInstanceOf[Node]).foreach(p => setParent(child, p.asInstanceOf[Node]))
      case _ =>
    }
  }

  // Runs at construction; only fields that are themselves Nodes are followed, so a Seq or Option
  // of nodes is skipped.
  setParent(this, header)
  setParent(this, root)
}
