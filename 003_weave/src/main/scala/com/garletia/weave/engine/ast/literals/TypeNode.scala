/*
 * A literal AST node that holds a fixed Type, evaluates to it unchanged, materializes as itself,
 * and may expose an attached schema node.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.engine.ast.structure.schema.SchemaNode
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{SchemaValue, TypeValue}

class TypeNode(val t:Type, val asSchema:Option[SchemaNode]) extends ValueNode with TypeValue{
  /**
   * Execute the node and returns the calculated
   * value of the execution.
   *
   */
  override def evaluate(implicit ctx: EvaluationContext): Type = t

  /**
   * The node is already its own TypeValue, so no new value is built.
   */
  override def materialize(implicit ctx: EvaluationContext): TypeValue = this

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = asSchema match {
    // Rewrapping the SchemaNode widens it to SchemaValue; with no schema attached the result is
    // None.
    case Some(s) => Some(s)
    case _ => None
  }
}
