/*
 * A unary string operator that evaluates its operand, gets the singular form from Inflector and
 * wraps it in a new StringValue at the call location.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object StringSingularizeOperator extends UnaryOperator{

  /**
   * Only string operands are accepted by this operator.
   */
  override val R = StringType

  override def evaluate(v: Value[String], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    StringValue(Inflector.singularize(v.evaluate), location)
  }

}
