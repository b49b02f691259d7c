/*
 * Builds the engine document by running the parsed header and then the root expression through the
 * generic transform, in that order.
 */
package com.garletia.weave.interpreted.transform

import com.garletia.weave.interpreted.node.structure.DocumentNode
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.HeaderNode

trait EngineDocumentTransformations extends AstTransformation {
  def transformDocumentNode(header:HeaderNode, root:AstNode) : DocumentNode = new DocumentNode(this.transform(header),this.transform(root))
}
