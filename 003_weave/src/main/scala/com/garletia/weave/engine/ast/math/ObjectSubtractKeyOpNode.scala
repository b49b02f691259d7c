/*
 * Subtracting a name from an object keeps only the key-value pairs whose key does not match that
 * name.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.values.{KeyValuePairValue, NameValue, ObjectValue}

class ObjectSubtractKeyOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with ObjectValue {
  /**
   * Every pair whose key matches is dropped, so duplicate keys all disappear.
   */
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = lhs.evaluate.filter(kv => !filter(ctx, kv))
  
  /**
   * The rhs node itself is cast to NameValue, so this node must only be built with a name operand
   * on the right.
   */
  def filter(implicit ctx: EvaluationContext, kv: KeyValuePairValue): Boolean = {
    rhs.asInstanceOf[NameValue].isSimilarTo(kv.evaluate._1)
  }
}
