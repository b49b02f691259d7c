/*
 * Node of the %output directive: mime type, with optional options and declared type.
 */
package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.types.WeaveTypeNode

case class OutputDirective(mime: ContentType, options: Option[Seq[DirectiveOption]] = None, wtype: Option[WeaveTypeNode] = None) extends DirectiveNode
