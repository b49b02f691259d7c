package com.garletia.weave.interpreted.node

import com.garletia.weave.interpreted.Frame
import com.garletia.weave.interpreted.node.structure.header.VariableTable
import com.garletia.weave.model.values.Value

/**
 * A loaded module: the frame its declarations were bound in and the table naming its slots.
 */
class Module(val name: String, val frame: Frame, val variableTable: VariableTable) {

  def variable(name: String): Option[Value[_]] = {
    val slot = variableTable.indexOf(name)
    if (slot >= 0) Option(frame.variableAt(slot)) else None
  }
}
