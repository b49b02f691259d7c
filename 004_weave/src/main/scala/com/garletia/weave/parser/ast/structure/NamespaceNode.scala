package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.annotation.AnnotationNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * A use of a namespace prefix (prefix#name).
  */
case class NamespaceNode(prefix: NameIdentifier, codeAnnotations: Seq[AnnotationNode] = Seq()) extends AstNode
