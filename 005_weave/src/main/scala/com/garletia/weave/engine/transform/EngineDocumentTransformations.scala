package com.garletia.weave.engine.transform

import com.garletia.weave.engine.ast.structure.DocumentNode
import com.garletia.weave.parser.ast.ValueNode
import com.garletia.weave.parser.ast.header.HeaderNode

trait EngineDocumentTransformations extends AstTransformation {
  /**
   * Scala evaluates arguments left to right, so the header is transformed before the root.
   */
  def transformDocumentNode(header:HeaderNode, root:ValueNode) : DocumentNode = DocumentNode(this.transform(header),this.transform(root))
}
