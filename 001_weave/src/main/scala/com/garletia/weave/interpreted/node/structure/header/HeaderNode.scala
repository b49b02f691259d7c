package com.garletia.weave.interpreted.node.structure.header

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.structure.header.directives.{DirectiveNode, ImportDirective, VarDirective}
import com.garletia.weave.interpreted.node.{AstNode, NameSlot}
import com.garletia.weave.model.values.UriValue

import scala.collection.mutable.ArrayBuffer

/**
 * The directives of a script, the table of its variables, the table of the modules it loads and
 * its namespaces by prefix.
 */
class HeaderNode(val directives: Seq[DirectiveNode], val variableTable: VariableTable, val moduleTable: VariableTable, val namespaces: Map[String, UriValue]) extends AstNode {

  override def productArity: Int = directives.length

  override def productElement(n: Int): Any = directives(n)

  /**
   * Binds the imports and declarations, in their order, in the active frame.
   */
  def bind(implicit ctx: ExecutionContext): Unit = directives.foreach {
    case VarDirective(variable, value) => ctx.setVariable(variable.slot, value.execute)
    case directive: ImportDirective => directive.bind
    case _ =>
  }
}

/**
 * Every variable name of a script with its slot; a name has one slot wherever it is declared, and
 * inner declarations shadow outer ones through child frames.
 */
class VariableTable {
  private val slots = ArrayBuffer[NameSlot]()

  /**
   * The slot of the name, adding the name when it is new.
   */
  def slotOf(name: String): Int = {
    val index = indexOf(name)
    if (index >= 0) {
      index
    } else {
      slots += NameSlot(name, slots.size)
      slots.size - 1
    }
  }

  def indexOf(name: String): Int = slots.indexWhere(_.name == name)

  def apply(slot: Int): NameSlot = slots(slot)

  def size(): Int = slots.size
}
