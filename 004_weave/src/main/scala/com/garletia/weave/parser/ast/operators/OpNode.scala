/*
 * Gives operator AST nodes an identifier and prints each node as its name.
 */
package com.garletia.weave.parser.ast.operators

import com.garletia.weave.grammar.OpIdentifier
import com.garletia.weave.parser.ast.AstNode

/**
  * Node that represents an operation.
  */
trait OpNode extends AstNode {

  def opId: OpIdentifier

  override def toString: String = opId.name
}
