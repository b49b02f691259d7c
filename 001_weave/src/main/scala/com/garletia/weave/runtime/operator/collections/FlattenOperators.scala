package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.{UnaryOperator}

import scala.collection.mutable.ArrayBuffer

/**
  * This operator takes as OperatorCode an Array and flatten the values in case they are arrays
  */
object ArrayFlattenOperator extends UnaryOperator {

  /**
    * R type is Array; its elements may be arrays mixed with other values
    */
  val R = ArrayType

  /**
    *
    * @param lhs      The value received by the operator
    * @param location The location of the operation
    * @return An ArrayValue with the corresponding values in a single array
    */
  override def evaluate(lhs: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val builder = new ArrayBuffer[Value[_]]
    lhs.evaluate.foreach { item =>
      // Only items whose value type is ArrayType are spliced.
      val tpe = item.valueType
      tpe match {
        // Flattens one level only, keeping order: [[1, [2]], 3] becomes [1, [2], 3]. Inner arrays
        // are spliced in. Any other item is kept as is.
        case ArrayType => builder ++= ArrayType.coerce(item).evaluate
        case _ => builder += item
      }
    }
    ArrayValue(builder.result(), location)
  }
}

object FlattenOperator {

  val operator: (String, Seq[UnaryOperator]) = "flatten" -> Seq(
    ArrayFlattenOperator
  )

}
