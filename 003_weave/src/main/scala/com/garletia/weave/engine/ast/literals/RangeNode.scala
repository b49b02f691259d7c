/*
 * Wraps an integer Range as an AST literal that evaluates to itself; the companion builds it from
 * two numeric strings and counts down when start exceeds end.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.values._

case class RangeNode(v: Range) extends ValueNode with RangeValue {

  override def evaluate(implicit ctx: EvaluationContext): Range = v

  override def materialize(implicit ctx: EvaluationContext): Value[_] = this
}

object RangeNode {
  def apply(start: String, end: String): RangeNode = {
    // Non-integer text makes toInt throw NumberFormatException.
    val startInt: Int = start.toInt
    val endInt: Int = end.toInt
    if(startInt <= endInt) {
      RangeNode(startInt to endInt)
    } else {
      // For "5" and "2", 5 to 2 is empty but keeps both bounds, so by(-1) gives 5, 4, 3, 2.
      RangeNode((startInt to endInt).by(-1))
    }
  }
}
