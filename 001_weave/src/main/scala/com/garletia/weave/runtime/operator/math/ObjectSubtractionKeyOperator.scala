/*
 * Removes keys from an object: each key-value pair whose key isSimilarTo the right-hand name is
 * dropped. The remaining pairs form a new ObjectValue.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{NameType, ObjectType}
import com.garletia.weave.model.values.{ObjectValue, Value}
import com.garletia.weave.model.structure._

object ObjectSubtractionKeyOperator extends BinaryOperator {

  override val L = ObjectType

  override val R = NameType

  /**
   * Every matching pair is removed, not just the first one, so {a: 1, b: 2, a: 3} - "a" gives {b:
   * 2}.
   */
  override def evaluate(leftValue: Value[ObjectSeq], rightValue: Value[QualifiedName], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    ObjectValue(
      leftValue.evaluate.filter((kv: Value[KeyValuePair]) => !filter(rightValue, ctx, kv))
    )
  }

  /**
   * Returns true for a pair that should be removed. It evaluates the pair to read its key from the
   * first element and passes ctx explicitly, because these parameters are not implicit.
   */
  def filter(rightValue: Value[QualifiedName], ctx: EvaluationContext, kv: Value[KeyValuePair]): Boolean =
    rightValue.isSimilarTo(kv.evaluate(ctx)._1)(ctx)
}
