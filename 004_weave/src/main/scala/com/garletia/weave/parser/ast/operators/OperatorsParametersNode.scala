/*
 * Holds the parameter nodes of an operator, in declaration order.
 */
package com.garletia.weave.parser.ast.operators

import com.garletia.weave.parser.ast.AstNode

case class OperatorsParametersNode(params: Seq[OperatorParameterNode]) extends AstNode
