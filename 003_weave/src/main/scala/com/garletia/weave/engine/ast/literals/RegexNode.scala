/*
 * Regex literal node that is itself a regex value; evaluating returns the held Regex, and
 * materializing returns the node.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{RegexValue, Value}

import scala.util.matching.Regex

case class RegexNode(v: Regex) extends ValueNode with RegexValue{
  override def evaluate(implicit ctx: EvaluationContext): Regex = v

  override def materialize(implicit ctx: EvaluationContext): Value = this
}

object RegexNode{
  /**
   * Implicitly compiles a String pattern, so a malformed pattern throws here.
   */
  implicit def apply(regex: String) : RegexNode = RegexNode(new Regex(regex))
}
