/*
 * Lists an AST node's name slots, seeded with four built-in entries at construction, and exposes
 * that list as the node's product elements.
 */
package com.garletia.weave.parser.ast.header

import com.garletia.weave.parser.ast.BaseAstNode
import com.garletia.weave.parser.ast.variables.NameSlot

import scala.collection.mutable.ListBuffer

case class VariableTable() extends BaseAstNode {

  val variables = new ListBuffer[NameSlot]()

  override def productElement(n: Int): Any = variables(n)

  /**
   * Starts at four and grows with each append.
   */
  override def productArity: Int = variables.size

  // Built-in variables always present in the table
  variables.append(NameSlot.$)
  variables.append(NameSlot.$$)
  variables.append(NameSlot.$now)
  variables.append(NameSlot.$random)
}
