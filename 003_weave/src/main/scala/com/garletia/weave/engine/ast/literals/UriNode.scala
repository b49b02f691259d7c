/*
 * Wraps a java.net.URI as an AST literal that evaluates to that URI and materializes as itself.
 */
package com.garletia.weave.engine.ast.literals

import java.net.URI

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{UriValue, Value}

class UriNode(val v : URI) extends ValueNode with UriValue {
  override def evaluate(implicit ctx: EvaluationContext): URI = v

  override def materialize(implicit ctx : EvaluationContext) : Value = this

}

object UriNode {
  /**
   * This is an implicit String conversion, and URI.create throws IllegalArgumentException on a
   * malformed string.
   */
  implicit def apply(uri : String) : UriNode = new UriNode(URI.create(uri))
}
