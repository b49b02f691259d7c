/*
 * Registers the unary underscore operator, whose only implementation evaluates its string argument
 * and passes it to Inflector.underscore. It keeps the caller's location on the result.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object UnderscoreOperator {
  /**
   * The name is the key StringModule uses to look up this operator.
   */
  val operator: (String, Seq[UnaryOperator]) = ("underscore", Seq(StringUnderscoreOperator))
}

object StringUnderscoreOperator extends UnaryOperator {

  override val R = StringType

  override def evaluate(v: R.V, location : LocationCapable)(implicit executionContext : EvaluationContext): Value[_] = {
    StringValue(Inflector.underscore(v.evaluate), location)
  }
}
