/*
 * Node of the %type directive: a name bound to a type expression.
 */
package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

case class TypeDirective(variable: NameIdentifier, typeExpression: AstNode) extends DirectiveNode
