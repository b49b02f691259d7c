package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.parser.location.LocationCapable

/**
 * [a, b] zip [1, 2, 3] gives [[a, 1], [b, 2]]: pairs by position, as long as both arrays have
 * elements left.
 */
class ZipResultArraySeq(lhs: Value[ArraySeq], rhs: Value[ArraySeq], location: LocationCapable)(implicit ctx: EvaluationContext) extends ArraySeq {
  private lazy val left = lhs.evaluate
  private lazy val right = rhs.evaluate

  override def hasNext: Boolean = left.hasNext && right.hasNext

  override def next(): Value[_] = ArrayValue(Seq(left.next(), right.next()), location)
}
