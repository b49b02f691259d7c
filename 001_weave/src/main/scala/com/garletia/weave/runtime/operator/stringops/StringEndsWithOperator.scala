/*
 * Binary operator over two strings that returns a boolean value at the call's location. The value
 * is true when the left text ends with the right text.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{BooleanValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object StringEndsWithOperator extends BinaryOperator {
  override val L = StringType
  override val R = StringType

  override def evaluate(l: Value[String], r: Value[String], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    // The check uses String.endsWith, so it is case-sensitive: "report.csv" with ".csv" gives
    // true, but "Report.CSV" with ".csv" gives false.
    BooleanValue(l.evaluate.endsWith(r.evaluate), location)
  }
}
