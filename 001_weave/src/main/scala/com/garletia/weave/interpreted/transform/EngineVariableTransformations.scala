package com.garletia.weave.interpreted.transform

import com.garletia.weave.interpreted.node.structure.header.VariableTable
import com.garletia.weave.interpreted.node.{NameSlot, VariableReferenceNode}
import com.garletia.weave.parser.ast.variables.NameIdentifier

trait EngineVariableTransformations extends VariableTransformations
{
  /**
   * One table for the whole script: a name gets the same slot wherever it is declared or read.
   */
  val variablesTable: VariableTable

  def createNameSlot(name : String): NameSlot = NameSlot(name, variablesTable.slotOf(name))

  def transformVariableReferenceNode(variable: NameIdentifier): VariableReferenceNode = new VariableReferenceNode(createNameSlot(variable.name))

  def transformNameSlot(name: String): NameSlot = createNameSlot(name)

}
