/*
 * Unary string operator that evaluates its operand, passes the text to Inflector.camelize, and
 * wraps the returned text in a new string value carrying the call's location.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object StringCamelizeOperator extends UnaryOperator {
  override val R = StringType

  override def evaluate(v: Value[String], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    StringValue(Inflector.camelize(v.evaluate), location)
  }
}
