/*
 * Divides two evaluated operands as spire Numbers, and reports any IllegalArgumentException from
 * evaluating or dividing as a DivisionByZeroException at this node's location.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values.{NumberValue}
import spire.math.Number

class NumberDivisionNumberOpNode(lhs : ValueNode, rhs: ValueNode) extends DivisionOpNode(lhs, rhs) with NumberValue{

  override def evaluate(implicit ctx: EvaluationContext): Number = {
    try
    {
      // The left operand is evaluated before the right. A result that is not a Number throws
      // ClassCastException, which the catch below does not handle.
      lhs.evaluate.asInstanceOf[Number] / rhs.evaluate.asInstanceOf[Number]
    }
    catch
      {
        case iae : IllegalArgumentException => throw new DivisionByZeroException(location())
      }
  }
}
