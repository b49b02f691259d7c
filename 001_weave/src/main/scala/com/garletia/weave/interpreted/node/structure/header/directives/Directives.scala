package com.garletia.weave.interpreted.node.structure.header.directives

import com.garletia.weave.interpreted.node.{AstNode, NameSlot, ValueNode}

trait DirectiveNode extends AstNode

/**
 * name=value after the content type of %input or %output.
 */
case class DirectiveOption(name: ValueNode[String], value: ValueNode[_]) extends DirectiveNode

case class ContentType(mime: String) extends AstNode

case class InputDirective(variable: NameSlot, mime: ContentType, options: Option[Seq[DirectiveOption]]) extends DirectiveNode

case class OutputDirective(mime: ContentType, options: Option[Seq[DirectiveOption]]) extends DirectiveNode

/**
 * %var and %function: the value bound to the variable before the body runs.
 */
case class VarDirective(variable: NameSlot, value: ValueNode[_]) extends DirectiveNode

case class NamespaceDirective(prefix: String, uri: String) extends DirectiveNode

case class VersionDirective(major: String, minor: String) extends DirectiveNode
