/*
 * Unzips an array of arrays as the single-operand "unzip" operator: element i of every inner array
 * goes into the i-th result array.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

import scala.collection.mutable.ArrayBuffer

object ArrayUnzipOperator extends UnaryOperator {

  override val R = ArrayType

  override def evaluate(lhs: ArrayUnzipOperator.R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    // Each outer element is coerced to an array first, so every row is a Seq that can be read by
    // position.
    val arrays = lhs.evaluate.toSeq map (v => ArrayType.coerce(v).evaluate.toSeq)
    // An empty input returns an empty array, so min below never runs on an empty list.
    if (arrays.isEmpty) {
      ArrayValue(Seq(), location)
    } else {
      // The result is truncated to the shortest inner array
      val length = arrays map (_.length) min
      val builder = new ArrayBuffer[Value[_]]()
      // Example: [[1,2,3],[4,5]] gives length 2 and the result [[1,4],[2,5]].
      0 until length foreach (i => {
        val innerBuilder = new ArrayBuffer[Value[_]]()
        arrays.foreach (values => {
          innerBuilder += values(i)
        })
        builder += ArrayValue(innerBuilder.result(), location)
      })
      ArrayValue(ArraySeq(builder.result()), location)
    }
  }
}

object UnZipOperator {
  val operator: (String, Seq[UnaryOperator]) = "unzip" -> Seq(ArrayUnzipOperator)
}
