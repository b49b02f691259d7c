/*
 * Number literal in the syntax tree: evaluate returns the held spire Number, and materialize
 * returns the node itself, already a NumberValue.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.NumberValue
import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values.Value
import spire.math.Number

import scala.language.implicitConversions

class NumberNode(v : Number) extends ValueNode with NumberValue {
  override def evaluate(implicit ctx: EvaluationContext): Number = v

  override def materialize(implicit ctx: EvaluationContext): Value = this
}

object NumberNode {
  /**
   * Both factories are implicit, so a String or Int converts to a NumberNode wherever one is
   * expected.
   */
  implicit def apply(str:String): NumberNode = new NumberNode(Number(str))
  implicit def apply(n:Int): NumberNode = new NumberNode(Number(n))
}
