/*
 * Implements unzip for an array of arrays by coercing each element to an array. The i-th output
 * array collects the i-th item of every input, which transposes the input up to its shortest
 * length.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.UnaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, Value}

import scala.collection.mutable.ArrayBuffer

object UnZipOperator {
  val operator: (String, Seq[UnaryOperator]) = ("unzip", Seq(ArrayUnzipOperator))
}

object ArrayUnzipOperator extends UnaryOperator {

  override val R = ArrayType

  override def evaluate(lhs: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val arrays = lhs.evaluate.toSeq.map(v => ArrayType.coerce(v).evaluate.toSeq)
    // The result is as long as the shortest of the input arrays
    val length = if (arrays.isEmpty) 0 else arrays.map(v => v.length).min
    val builder: ArrayBuffer[Value[_]] = new ArrayBuffer()
    // Example: [[1,"a"],[2,"b"],[3]] gives length 1, so the result is [[1,2,3]].
    for (i <- 0 until length) {
      val innerBuilder: ArrayBuffer[Value[_]] = new ArrayBuffer()
      arrays.foreach((values) => {
        innerBuilder += values(i)
      })
      builder += ArrayValue(innerBuilder.result().toSeq, location)
    }
    ArrayValue(ArraySeq(builder.result()), location)
  }
}
