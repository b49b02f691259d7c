package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.annotation.AnnotationNode
import com.garletia.weave.parser.ast.{AstNode, LiteralValueAstNode}

case class StringNode(value: String, codeAnnotations: Seq[AnnotationNode] = Seq()) extends LiteralValueAstNode {
  override def literalValue: String = value
}

/**
  * "text $(expr) text": the literal parts are StringNodes, the others expressions.
  */
case class StringInterpolationNode(elements: Seq[AstNode], codeAnnotations: Seq[AnnotationNode] = Seq()) extends AstNode
