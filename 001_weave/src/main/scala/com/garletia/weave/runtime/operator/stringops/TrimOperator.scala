/*
 * Registers the unary trim operator, whose only implementation takes a string and returns it
 * trimmed at the caller's location.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object TrimOperator {
  val operator: (String, Seq[UnaryOperator]) = ("trim", Seq(StringTrimOperator))
}

object StringTrimOperator extends UnaryOperator {

  override val R = StringType

  override def evaluate(v: R.V, location : LocationCapable)(implicit executionContext : EvaluationContext): Value[_] = {
    // Java's trim removes every character up to U+0020 from both ends, so "  a b\t" becomes "a b".
    StringValue(v.evaluate.trim, location)
  }
}
