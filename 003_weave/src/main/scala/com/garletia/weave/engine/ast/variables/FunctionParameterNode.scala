/*
 * Wraps a function parameter as a value node: a name-and-slot pair plus an optional initial value
 * node, to which every value query delegates. Evaluating or materializing first materializes the
 * initial value and stores it in the context under the parameter's slot, then returns it either
 * evaluated or as a Value. With no initial value, evaluate and materialize throw
 * EmptyVariableAssignmentException, while valueType, isSimilarTo and compareTo throw
 * InvalidVariableNameException. The companion's implicit apply lets a bare NameSlotNode stand
 * where a parameter is expected.
 */
package com.garletia.weave.engine.ast.variables

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{AnyValue, AttributesValue, Value}
import spire.math.Number

class FunctionParameterNode(val variable: NameSlotNode, val value: Option[ValueNode] = None)
  extends ValueNode with AnyValue with Product1[NameSlotNode] {

  /**
   * Exposes the name slot as the single product element, so product-based pattern matching and
   * iteration yield it.
   */
  override def `_1`: NameSlotNode = variable

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = {
    // Attributes come from the initial value node; without an initial value there are none.
    value match {
      case Some(iv) => iv match {
        case node: ValueNode => node.attributes
        case _ => None
      }
      case None => None
    }
  }

  override def valueType(implicit ctx: EvaluationContext): Type = {
    value match {
      case Some(iv) => iv.valueType
      case None => throw new InvalidVariableNameException(this.location(), variable.name)
    }
  }

  override def evaluate(implicit ctx: EvaluationContext): Any = {
    value match {
      case Some(iv) => {
        val value = iv.materialize
        ctx.setVariable(variable.slot, value)
        value.evaluate
      }
      case None => throw new EmptyVariableAssignmentException(this.location(), variable.name)
    }
  }

  override def materialize(implicit ctx: EvaluationContext): Value = {
    value match {
      case Some(iv) => {
        // Binds the materialized value, as evaluate does, and returns it to the caller.
        val value = iv.materialize
        ctx.setVariable(variable.slot, value)
        value
      }
      case None => throw new EmptyVariableAssignmentException(this.location(), variable.name)
    }
  }

  override def isSimilarTo(other: Value)(implicit ctx: EvaluationContext): Boolean = {
    value match {
      case Some(iv) => iv.isSimilarTo(other)
      case None => throw new InvalidVariableNameException(this.location(), variable.name)
    }
  }

  override def compareTo(other: Value)(implicit ctx: EvaluationContext): Number = {
    value match {
      case Some(iv) => iv.compareTo(other)
      case None => throw new InvalidVariableNameException(this.location(), variable.name)
    }
  }
}

object FunctionParameterNode {
  implicit def apply(varName: NameSlotNode): FunctionParameterNode = new FunctionParameterNode(varName)

  implicit def apply(varName: NameSlotNode, initialValue: Option[ValueNode]): FunctionParameterNode = new FunctionParameterNode(varName, initialValue)
}
