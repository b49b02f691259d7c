package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

/**
 * Lower-cases the whole string and keeps the original location on the new value.
 */
object StringLowerOperator extends UnaryOperator {
  /**
    * Performs the unary operation
    *
    * @return The result value of the unary operation
    */
  override def evaluate(v: Value[String], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val str: String = v.evaluate
    // Uses the JVM default locale rules, so results for some letters can differ between hosts.
    StringValue(str.toLowerCase, location)
  }

  /**
    * @return Type of the right value
    */
  override val R = StringType
}
