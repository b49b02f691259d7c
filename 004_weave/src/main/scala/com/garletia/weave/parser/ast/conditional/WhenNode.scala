package com.garletia.weave.parser.ast.conditional

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.annotation.AnnotationNode

/**
  * expr when condition otherwise otherwise.
  */
case class WhenNode(when: AstNode, condition: AstNode, otherwise: AstNode, codeAnnotations: Seq[AnnotationNode] = Seq()) extends AstNode
