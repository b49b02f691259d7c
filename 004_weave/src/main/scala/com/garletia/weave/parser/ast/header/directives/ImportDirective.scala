package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.annotation.AnnotationNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * %import a, b as c from module: the module and the elements taken from it (all of them when
  * selectedAll).
  */
case class ImportDirective(importedModule: ImportedElement, subElements: ImportedElements = ImportedElements(Seq()), selectedAll: Boolean = false, override val codeAnnotations: Seq[AnnotationNode] = Seq()) extends DirectiveNode

case class ImportedElements(elements: Seq[ImportedElement]) extends AstNode

case class ImportedElement(elementName: NameIdentifier, alias: Option[NameIdentifier] = None) extends AstNode
