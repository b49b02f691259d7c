/*
 * Wraps an ISO-8601 time amount as a literal AST node that is itself a PeriodValue. The companion
 * chooses Duration or Period parsing from the text.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{PeriodValue, Value}
import org.threeten.bp.{Duration, Period}
import org.threeten.bp.temporal.TemporalAmount

class PeriodNode(amount : TemporalAmount) extends ValueNode with PeriodValue {

  override def evaluate(ctx: EvaluationContext): TemporalAmount = amount

  /**
   * Already a PeriodValue, so no conversion is needed.
   */
  override def materialize(ctx: EvaluationContext): Value = this
}

object PeriodNode {
  def apply(period : String) : PeriodNode = {
    // A time part ('T') means a duration, otherwise a date-based period
    if(period.contains('T')) {
      // For example, "PT1H" becomes a Duration and "P1Y2M" a Period. Malformed text throws
      // DateTimeParseException.
      new PeriodNode(Duration.parse(period))
    } else {
      new PeriodNode(Period.parse(period))
    }
  }
}
