/*
 * Resolves a numeric index against an array, string or range. The companion's implicit apply wraps
 * the index and target nodes in a DynamicDispatchNode, which picks the array, string or range
 * selector class from their evaluated types. Subclasses share calculateIndex to turn the raw index
 * into a position from 0 to max.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.NumberValue

import scala.language.implicitConversions

abstract class IndexSelectorNode(val idx : ValueNode with NumberValue, selectable : ValueNode) extends ValueNode with Product2[ValueNode with NumberValue, ValueNode] {

  override def _1: ValueNode with NumberValue = idx

  override def _2: ValueNode = selectable

  // Negative indexes count back from the end (-1 is the last element).
  def calculateIndex(max : Int)(implicit ctx : EvaluationContext) : Int = {
    val index: Int = idx.evaluate.toInt
    if (index >= 0) {
      if (index > max) {
        throw new IndexOutOfBoundsException(location(), index, max)
      }
      index
    } else {
      // -1 reaches back 0 steps and -n reaches back n-1; with max 4, -5 passes and -6 throws.
      if ((index + 1) * -1 > max) {
        throw new IndexOutOfBoundsException(location(), index, max)
      }
      // With max 4 and index -2 the result is 4 + 1 - 2 = 3.
      max + 1 + index
    }
  }
}

object IndexSelectorNode {
  /**
   * The order of these pairs is the order in which the index and target are matched against the
   * types.
   */
  implicit def apply(idx : ValueNode, selectable : ValueNode) : ValueNode= DynamicDispatchNode(Seq(idx, selectable),
    (Seq(NumberType, ArrayType), classOf[ArrayIndexSelectorNode]),
    (Seq(NumberType, StringType), classOf[StringIndexSelectorNode]),
    (Seq(NumberType, RangeType), classOf[RangeIndexSelectorNode])
  )
}
