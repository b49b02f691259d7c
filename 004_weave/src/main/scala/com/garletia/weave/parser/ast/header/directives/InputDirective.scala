/*
 * Node of the %input directive: variable name, mime type, and optional options and declared type.
 */
package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

case class InputDirective(variable: NameIdentifier, mime: ContentType, options: Option[Seq[DirectiveOption]] = None, wtype: Option[WeaveTypeNode] = None) extends DirectiveNode
