package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.annotation.AnnotationNode

/**
  * A directive of the header or of a module (%dw, %input, %var, %function, ...).
  */
trait DirectiveNode extends AstNode {
  /**
    * The annotations written on the directive, such as @Internal.
    */
  def codeAnnotations: Seq[AnnotationNode] = Seq()
}
