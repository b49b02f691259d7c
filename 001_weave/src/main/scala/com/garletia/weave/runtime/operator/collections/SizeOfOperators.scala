/*
 * Implements the "sizeOf" operator as three unary cases, for arrays, objects and strings. Each
 * case evaluates its argument, takes the length of the result and returns it as a NumberValue
 * tagged with the call's location. SizeOfOperator then collects the three cases under a single
 * name.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator
import spire.math.Number

object ArraySizeOfOperator extends UnaryOperator {

  override val R: ArrayType.type = ArrayType

  override def evaluate(v: R.V, location: LocationCapable)
                       (implicit executionContext: EvaluationContext): Value[_] = NumberValue(Number(v.evaluate.length), location)
}

object ObjectSizeOfOperator extends UnaryOperator {

  override val R: ObjectType.type = ObjectType

  /**
   * The object case counts the entries of the evaluated object the same way the other two cases
   * do.
   */
  override def evaluate(v: R.V, location: LocationCapable)
                       (implicit executionContext: EvaluationContext): Value[_] = NumberValue(Number(v.evaluate.length), location)
}

object StringSizeOfOperator extends UnaryOperator {

  override val R: StringType.type = StringType

  override def evaluate(v: R.V, location: LocationCapable)
                       (implicit executionContext: EvaluationContext): Value[_] = NumberValue(Number(v.evaluate.length), location)
}


object SizeOfOperator {

  /**
   * The list holds the array case first, then the object case, then the string case.
   */
  val operator: (String, Seq[UnaryOperator]) = "sizeOf" -> Seq(ArraySizeOfOperator, ObjectSizeOfOperator, StringSizeOfOperator)

}
