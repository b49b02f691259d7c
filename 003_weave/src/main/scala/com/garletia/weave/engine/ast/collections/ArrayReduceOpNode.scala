/*
 * Folds the values produced by the left node through the right-hand function, starting from the
 * accumulator parameter's default or the first element, and reports a type taken from that
 * starting value.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.variables.FunctionParameterNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.capabilities.Materializable
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import com.garletia.weave.model.values.{NullValue, Value}

class ArrayReduceOpNode(lhs : ValueNode, rhs : FunctionNode) extends ReduceOpNode(lhs, rhs) with DelegateAnyValue
{

  override def value(implicit ctx: EvaluationContext): Value =
  {
    val values: Iterator[Value] = lhs.evaluate
    var acc : Value = NullValue
    // Empty input skips the fold entirely, so the result stays NullValue.
    if(values.hasNext)
    {
      // The accumulator parameter's default seeds the reduction; otherwise the first element does
      acc = rhs.parameters(1).asInstanceOf[FunctionParameterNode].value match {
        case Some(v) => v
        case None => values.next().asInstanceOf[Materializable].materialize(ctx)
      }
      val function = rhs.evaluate

      while(values.hasNext)
      {
        // Arguments go element first and accumulator second, which is why parameter index 1 is
        // read as the accumulator; each step's result is materialized before it becomes the next
        // acc.
        acc = function(Array(values.next(), acc)).asInstanceOf[Materializable].materialize(ctx)
      }
    }
    acc
  }

  override def valueType(implicit ctx: EvaluationContext): Type =
  {
    // Evaluates lhs a second time and takes the type of the seed only, without running the
    // function.
    val values: Iterator[Value] = lhs.evaluate
    var acc : Value = NullValue
    if(values.hasNext)
    {
      acc = rhs.parameters(1).asInstanceOf[FunctionParameterNode].value match {
        case Some(v) => v
        case None => values.next()
      }
    }
    acc.valueType
  }
}
