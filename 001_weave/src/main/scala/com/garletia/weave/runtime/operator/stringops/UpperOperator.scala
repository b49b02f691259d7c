/*
 * Registers the unary upper operator, whose only implementation returns its evaluated string
 * argument in upper case at the caller's location.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object UpperOperator {
  val operator: (String, Seq[UnaryOperator]) = ("upper", Seq(StringUpperOperator))
}

object StringUpperOperator extends UnaryOperator {

  override val R = StringType

  override def evaluate(v: R.V, location : LocationCapable)(implicit executionContext : EvaluationContext): Value[_] = {
    // toUpperCase with no locale uses the JVM default locale, so letters such as i can map
    // differently from one host to another.
    StringValue(v.evaluate.toUpperCase, location)
  }
}
