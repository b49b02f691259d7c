/*
 * Array literal node: evaluation filters the element nodes and wraps the survivors, still
 * unevaluated, in an ArraySeq, while the Product members expose each element by index.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.conditional.ConditionalValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.ArrayValue

class ArrayNode(val v:Seq[ValueNode]) extends  ValueNode with ArrayValue with Product {

  override def productElement(n: Int): Any = v(n)

  override def productArity: Int = v.length

  override def evaluate(implicit ctx: EvaluationContext): T = {
    // Conditional elements whose condition evaluates to false are left out
    ArraySeq(v.filter(
      {
        // Each condition is evaluated once, in element order, while filtering; any element that is
        // not a ConditionalValueNode is always kept.
        case c:ConditionalValueNode if !c.c.evaluate =>  false
        case _ => true
      }
    ))
  }

}
