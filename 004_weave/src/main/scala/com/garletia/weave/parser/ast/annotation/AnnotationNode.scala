package com.garletia.weave.parser.ast.annotation

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * An annotation written on a node of the source, such as @Internal; its name says what it marks.
  */
case class AnnotationNode(name: NameIdentifier) extends AstNode
