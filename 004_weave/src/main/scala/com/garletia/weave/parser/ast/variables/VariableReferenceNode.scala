/*
 * A variable use; the implicit function step looks here for $ and $$.
 */
package com.garletia.weave.parser.ast.variables

import com.garletia.weave.parser.ast.AstNode

case class VariableReferenceNode(variable: NameIdentifier) extends AstNode
