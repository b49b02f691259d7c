package com.garletia.weave.interpreted.node

/**
 * A variable: its name and the slot that holds its value in every frame.
 */
class NameSlot(val name: String, var slot: Int) extends AstNode {
  override def toString: String = s"$name($slot)"
}

object NameSlot {
  def apply(name: String, slot: Int): NameSlot = new NameSlot(name, slot)

  def unapply(nameSlot: NameSlot): Option[(String, Int)] = Some((nameSlot.name, nameSlot.slot))
}
