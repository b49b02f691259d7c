package com.garletia.weave.interpreted.node

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.runtime.exception.VariableNotFoundException
import com.garletia.weave.runtime.function.BuiltInFunctions

/**
 * Reads a variable from the active frame. A name never assigned in the script falls back to the
 * built-in functions and operators of that name.
 */
class VariableReferenceNode(val variable: NameSlot) extends ValueNode[Any] with Product1[NameSlot] {

  override def _1: NameSlot = variable

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Any] = {
    val value: Option[Value[_]] = if (variable.slot >= 0) ctx.getVariable(variable.slot) else None
    value.orElse(BuiltInFunctions.lookup(variable.name))
      .getOrElse(throw new VariableNotFoundException(location(), variable.name))
      .asInstanceOf[Value[Any]]
  }
}
