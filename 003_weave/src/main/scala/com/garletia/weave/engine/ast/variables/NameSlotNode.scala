/*
 * String literal node that pairs a variable name with a mutable slot index, under which its value
 * is stored in the evaluation context. Equality and hashing use only the name, so nodes with
 * different slots compare equal.
 */
package com.garletia.weave.engine.ast.variables

import com.garletia.weave.engine.ast.PositionableNode
import com.garletia.weave.engine.ast.literals.LiteralStringNode

class NameSlotNode(val name: String, var slot: Int) extends LiteralStringNode(name) with PositionableNode {

  override def canEqual(other: Any): Boolean = other.isInstanceOf[NameSlotNode]

  override def equals(other: Any): Boolean = other match {
    case that: NameSlotNode =>
      (that canEqual this) &&
        name == that.name
    case _ => false
  }

  override def hashCode(): Int = {
    val state = Seq(name)
    state.map(_.hashCode()).foldLeft(0)((a, b) => 31 * a + b)
  }
}

object NameSlotNode {
  /**
   * Predefined names reserve slots 0, 1 and 2.
   */
  lazy val $ = new NameSlotNode("$", 0)
  lazy val $$ = new NameSlotNode("$$", 1)
  lazy val $now = new NameSlotNode("now", 2)
}
