/*
 * Provides the unary operator over strings that returns Inflector.pluralize of the operand's value
 * as a new string at the call location.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object StringPluralizeOperator extends UnaryOperator {

  /**
   * R fixes the operand type as StringType, which matches evaluate's Value[String].
   */
  override val R: StringType.type = StringType

  override def evaluate(v: Value[String], location : LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    StringValue(Inflector.pluralize(v.evaluate), location)
  }

}
