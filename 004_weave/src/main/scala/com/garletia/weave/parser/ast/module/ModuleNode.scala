package com.garletia.weave.parser.ast.module

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * A module: its name and its elements (directives and nested modules).
  */
case class ModuleNode(name: NameIdentifier, elements: Seq[AstNode]) extends AstNode
