package com.garletia.weave.engine.ast

// It is always mutable
trait Parentable {

  def parent: Option[Node]

  /**
   * Shares the getter's name; the argument alone tells them apart.
   */
  def parent(parent : Node) : Unit

}
