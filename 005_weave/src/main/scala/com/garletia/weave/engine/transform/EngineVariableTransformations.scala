package com.garletia.weave.engine.transform

import com.garletia.weave.engine.ast.header.VariableTable
import com.garletia.weave.engine.ast.variables.{VariableReferenceNode, NameSlot => NameSlotType}
import com.garletia.weave.parser.ast.variables.{NameSlot => WeaveNameSlot}

trait EngineVariableTransformations extends AstTransformation
{
  var _variablesTable : Option[VariableTable]
  
  /**
   * -1 means unresolved and is returned whenever no variable table is set.
   */
  def slotOf(variable : NameSlotType) : Int = {
    _variablesTable match {
      case Some(table) => table.slotOf(variable)
      case None => -1
    }
  }

  def createNameSlot(name : String): NameSlotType = {
    // The slot starts at -1 because the table lookup needs this instance; the found slot is then
    // written back.
    val variable = NameSlotType(name, -1)
    variable.slot = slotOf(variable)
    variable
  }

  /**
   * The cast throws ClassCastException unless transform yields an engine NameSlot.
   */
  def transformVariableReferenceNode(variable: WeaveNameSlot): VariableReferenceNode = VariableReferenceNode(transform(variable).asInstanceOf[NameSlotType])

  def transformNameSlot(name: String): NameSlotType = createNameSlot(name)

}
