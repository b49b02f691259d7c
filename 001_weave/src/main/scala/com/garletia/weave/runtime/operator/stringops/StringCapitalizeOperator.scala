/*
 * Unary operator behind "capitalize" that evaluates the string operand and hands the text to
 * Inflector.titleize, not a separate capitalize routine. It wraps the result as a string value at
 * the call's location.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object StringCapitalizeOperator extends UnaryOperator {
  override val R = StringType

  override def evaluate(v: Value[String], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    StringValue(Inflector.titleize(v.evaluate), location)
  }
}
