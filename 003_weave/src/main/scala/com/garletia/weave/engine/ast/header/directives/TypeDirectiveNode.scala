/*
 * Binds a type name to a lazily built type. Executing the directive stores a type value in the
 * variable's slot, and that value extends the evaluated literal under the variable's name.
 */
package com.garletia.weave.engine.ast.header.directives

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.variables.NameSlotNode
import com.garletia.weave.engine.{EvaluationContext, ExecutionContext}
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.TypeValue

class TypeDirectiveNode(variable: NameSlotNode, t: ValueNode) extends VarDirectiveNode(variable, t) {

  /**
    * Register a type under the variable's slot, resolved lazily on first evaluation
    */
  override def execute(implicit ctx: ExecutionContext): Unit = {
    ctx.setVariable(variable.slot, new TypeValue {

      override def location(): Location = variable.location()

      // The literal is evaluated once, on first use, with the context captured by execute. Later
      // evaluate calls return this cached type and ignore their own context.
      private lazy val _type = Type.extend(variable.name(), literal.evaluate(ctx))

      override def evaluate(ctx: EvaluationContext): Type = _type
    })
  }
}
