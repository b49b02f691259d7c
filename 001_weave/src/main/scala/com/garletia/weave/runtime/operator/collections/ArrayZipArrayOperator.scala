/*
 * Zips two arrays: evaluate passes both array operands and the location to ZipResultArraySeq, then
 * wraps that sequence in an ArrayValue.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object ArrayZipArrayOperator extends BinaryOperator {

  /**
   * With L and R both set to ArrayType, evaluate accepts only array operands.
   */
  override val L = ArrayType
  override val R = ArrayType

  override def evaluate(lhs: ArrayZipArrayOperator.L.V, rhs: ArrayZipArrayOperator.R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val result = new ZipResultArraySeq(lhs, rhs, location)
    ArrayValue(result, location)
  }
}
