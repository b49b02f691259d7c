/*
 * Node of the %var directive: variable name, value expression and an optional declared type.
 */
package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

case class VarDirective(variable: NameIdentifier, value: AstNode, wtype: Option[WeaveTypeNode] = None) extends DirectiveNode
