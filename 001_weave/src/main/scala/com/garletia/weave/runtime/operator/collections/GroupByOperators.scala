package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{ArrayValue, KeyValue, KeyValuePairValue, NumberValue, ObjectValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import spire.math.Number

/**
  * This Operator takes as Operator code an Array of values and a function that's applied to all the elements
  * of the array together with their index, and it groups the Array elements according
  * to the String value of the criteria function's result.
  */
object ArrayGroupByOperator extends BinaryOperator {

  val L = ArrayType
  val R = FunctionType

  override def evaluate(lhs: L.V, rhs: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    var i = 0
    // The counter advances inside the key function, so the index passed matches the element's
    // position only while groupBy calls it once per element, in order.
    // Elements are materialized once so the function and the groups see the same values.
    val groups = lhs.evaluate.toSeq.map(_.materialize).groupBy(v => {
      val invoke = rhs.call(v, NumberValue(Number(i), location))
      i = i + 1
      // Keys are coerced to strings, so results 1 and "1" share a group.
      StringType.coerce(invoke).evaluate
    })

    // Groups come from a Map, so object keys may not follow first-appearance order. An empty array
    // yields an empty object.
    val groupByValues = groups.map(entry => {
      KeyValuePairValue(KeyValuePair(KeyValue(entry._1, location), ArrayValue(entry._2, location)))
    })

    val grouped: Iterator[KeyValuePairValue] = groupByValues.iterator

    ObjectValue(grouped, location = location)
  }
}

object GroupByOperator {
  val operator: (String, Seq[BinaryOperator]) = "groupBy" -> Seq(
    ArrayGroupByOperator
  )
}
