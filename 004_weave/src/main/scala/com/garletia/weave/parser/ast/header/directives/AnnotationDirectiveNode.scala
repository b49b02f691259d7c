/*
 * Tree nodes for declaring an annotation: the directive with its name, its parameter list, and
 * each parameter as a name paired with a type.
 */
package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * Declares an annotation: its name and its typed parameters.
  */
case class AnnotationDirectiveNode(nameIdentifier: NameIdentifier, params: AnnotationParametersNode) extends DirectiveNode

case class AnnotationParametersNode(paramList: Seq[AnnotationParameterNode]) extends AstNode

/**
 * A parameter keeps only its name and required type; no default value is stored.
 */
case class AnnotationParameterNode(nameIdentifier: NameIdentifier, weaveType: WeaveTypeNode) extends AstNode
