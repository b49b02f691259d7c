package com.garletia.weave.parser.annotation

import com.garletia.weave.parser.ast.AstNode

/**
 * Marks its node as a reference to referenceTo, the node referred to.
 */
case class NodeReferenceAnnotation(referenceTo: AstNode) extends AstNodeAnnotation {
  /**
    * Identifies the nodes annotated with this annotation as references to a given node
    */
  override def name(): String = "node-ref"
}
