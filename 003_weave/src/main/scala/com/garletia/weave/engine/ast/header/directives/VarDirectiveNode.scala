/*
 * Binds a name to a value node. Executing the directive stores the literal in the variable's slot
 * of the execution context, and the name and literal are exposed as a Product2 pair.
 */
package com.garletia.weave.engine.ast.header.directives

import com.garletia.weave.engine.ast.variables.NameSlotNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.{ExecutionContext, Executable}

class VarDirectiveNode(val variable: NameSlotNode, val literal: ValueNode) extends DirectiveNode with Executable with Product2[NameSlotNode, ValueNode] {

  override def _1: NameSlotNode = variable

  override def _2: ValueNode = literal

  /**
    * Register a variable in the engine
    */
  override def execute(implicit ctx: ExecutionContext): Unit = {
    // The node itself is stored here, unevaluated.
    ctx.setVariable(variable.slot, literal)
  }
}
