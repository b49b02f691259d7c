package com.garletia.weave.parser.ast

import com.garletia.weave.grammar.OpIdentifier

/**
  * Node that represents an operation.
  */
trait OpNode extends ValueNode {

  /**
   * Read once at construction; implementors pass opId as a constructor parameter.
   */
  val name = opId.name

  def nodes: Seq[ValueNode]

  def opId: OpIdentifier

  override def toString: String = name
}
