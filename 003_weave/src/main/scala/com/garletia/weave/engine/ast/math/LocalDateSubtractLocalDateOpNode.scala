/*
 * Subtracting two local dates yields a calendar Period of years, months and days.
 */
package com.garletia.weave.engine.ast.math

import org.threeten.bp.{LocalDate, Period}
import org.threeten.bp.temporal.TemporalAmount

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class LocalDateSubtractLocalDateOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with PeriodValue {
  /**
   * Period.between counts from lhs to rhs: a left date one month and two days before the right
   * gives P1M2D.
   */
  override def evaluate(implicit ctx: EvaluationContext): TemporalAmount = Period.between(lhs.evaluate[LocalDate],rhs.evaluate[LocalDate])
}
