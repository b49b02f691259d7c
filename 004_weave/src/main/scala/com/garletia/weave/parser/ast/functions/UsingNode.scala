package com.garletia.weave.parser.ast.functions

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * using (a = 1, b = 2) expr: the assignments are visible in expr.
  */
case class UsingNode(assignments: UsingVariableAssignments, expr: AstNode) extends AstNode

case class UsingVariableAssignments(assignmentSeq: Seq[UsingVariableAssignment]) extends AstNode

case class UsingVariableAssignment(name: NameIdentifier, value: AstNode) extends AstNode
