package com.garletia.weave.parser.ast.extension

import com.garletia.weave.parser.ast.AstNode

/**
  * An extension: its name and the operators it defines.
  */
case class ExtensionNode(name: String, elements: Seq[AstNode]) extends AstNode
