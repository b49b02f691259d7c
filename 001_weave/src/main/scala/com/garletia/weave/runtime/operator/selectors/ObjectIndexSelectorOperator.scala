/*
 * Selects an object entry by its numeric position, where negative positions count back from the
 * end. An out-of-range position becomes the language's own IndexOutOfBoundsException, which
 * carries the source location, the index and the entry count.
 */
package com.garletia.weave.runtime.operator.selectors

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.module.core.exception.IndexOutOfBoundsException
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.Value
import spire.math.Number

object ObjectIndexSelectorOperator extends BinaryOperator {

  override val L = ObjectType
  override val R = NumberType

  override def evaluate(leftValue: Value[ObjectSeq], rightValue: Value[Number], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val objectSeq = ArrayType.coerce(leftValue).evaluate()
    val index = rightValue.evaluate().toInt
    try {
      if(index >= 0) {
        objectSeq(index)
      }
      else {
        // Negative indexes count back from the end
        val toSeq = objectSeq.toSeq
        // For example, with 3 entries an index of -1 reads position 2.
        toSeq(toSeq.size + index)
      }
    }
    catch {
      // Rethrowing as the language's own error points the failure at the selector's location in
      // the script.
      case e: java.lang.IndexOutOfBoundsException => throw new IndexOutOfBoundsException(location.location, index, objectSeq.size)
    }
  }
}
