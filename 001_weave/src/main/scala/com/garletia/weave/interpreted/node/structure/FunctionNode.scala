package com.garletia.weave.engine.ast.structure

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value}

/**
  * Functions are considered as values in DataWeave.
  * @param args parameters of the function.
  * @param body represents the function body.
  */
class FunctionNode(args : Seq[FunctionParameter], body : ValueNode[_]) extends ValueNode[Seq[Value[_]] => Value[_]] with Product2[Seq[FunctionParameter], ValueNode[_]] {
  override def _1: Seq[FunctionParameter] = args

  override def _2: ValueNode[_] = body

  /**
   * The active frame is captured with the value, so the body later runs against the scope where
   * the function was defined.
   */
  override protected def doExecute(implicit ctx: EvaluationContext): Value[Seq[Value[_]] => Value[_]] = FunctionValue(args, body, this, ctx.activeFrame())
}
