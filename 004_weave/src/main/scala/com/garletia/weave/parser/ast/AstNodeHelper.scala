package com.garletia.weave.parser.ast

import com.garletia.weave.parser.ast.header.directives.OutputDirective
import com.garletia.weave.parser.ast.structure.DocumentNode

object AstNodeHelper {

  /**
    * The nodes held by one field of a node: the node itself, the content of an option or the
    * nodes of a sequence.
    */
  def nodesOf(field: Any): Seq[AstNode] = field match {
    case node: AstNode => Seq(node)
    case Some(node: AstNode) => Seq(node)
    case Some(seq: Seq[_]) => seq.collect({ case node: AstNode => node })
    case seq: Seq[_] => seq.collect({ case node: AstNode => node })
    case _ => Seq()
  }

  /**
    * Every node of the tree rooted at the given one (itself included), depth first, that is an
    * instance of the class.
    */
  def collectChildrenWith[T <: AstNode](node: AstNode, clazz: Class[T]): Seq[T] = {
    val found = if (clazz.isInstance(node)) Seq(clazz.cast(node)) else Seq()
    found ++ node.children().flatMap(child => collectChildrenWith(child, clazz))
  }

  /**
    * The first node, depth first starting with the given one, that matches the condition.
    */
  def find(node: AstNode, condition: AstNode => Boolean): Option[AstNode] = {
    if (condition(node)) {
      Some(node)
    } else {
      node.children().toStream.flatMap(child => find(child, condition)).headOption
    }
  }

  /**
    * True when child stands (by identity) anywhere below parent.
    */
  def containsChild(parent: AstNode, child: AstNode): Boolean = {
    parent.children().exists(node => (node eq child) || containsChild(node, child))
  }

  def getOutputDirective(document: AstNode): Option[OutputDirective] = document match {
    case DocumentNode(header, _) => header.directives.collectFirst({ case output: OutputDirective => output })
    case _ => None
  }

  def getOutputMimeType(document: AstNode): Option[String] = getOutputDirective(document).map(_.mime.mime)
}
