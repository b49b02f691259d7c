package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.AstNode

/**
  * The mime type of an %input or %output directive, such as application/json.
  */
case class ContentType(mime: String) extends AstNode
