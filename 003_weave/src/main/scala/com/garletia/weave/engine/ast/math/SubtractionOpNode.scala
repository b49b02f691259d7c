/*
 * Binary subtraction resolves to a concrete node chosen by operand types. The companion's apply
 * wraps both operands in a DynamicDispatchNode together with a table that maps operand-type pairs
 * to node classes. Each concrete class overrides evaluate for one pair of types. The abstract base
 * stores the two operands and exposes them as a pair.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types._

/**
 * Product2 exposes the operands as _1 and _2, so code that handles any binary node can reach lhs
 * and rhs without knowing which concrete subtraction it has.
 */
abstract class SubtractionOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with Product2[ValueNode, ValueNode] {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}

object SubtractionOpNode {

  /**
   * Each entry pairs an operand-type sequence, left then right, with the node class for that case.
   * The period-first rows point to subclasses that swap operands, so that period minus temporal
   * reuses the temporal minus period logic.
   */
  def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = DynamicDispatchNode(Seq(lhs, rhs),
        Seq(
          Seq(NumberType, NumberType) ->  classOf[NumberSubtractionNumberOpNode],
          Seq(ObjectType, NameType) -> classOf[ObjectSubtractKeyOpNode],
          Seq(ArrayType, AnyType) -> classOf[ArraySubtractAnyOpNode],
          Seq(LocalDateType,PeriodType) -> classOf[LocalDateSubtractionPeriodOpNode],
          Seq(PeriodType,LocalDateType) -> classOf[PeriodSubtractionLocalDateOpNode],
          Seq(LocalDateType,LocalDateType) -> classOf[LocalDateSubtractLocalDateOpNode],
          Seq(LocalDateTimeType,PeriodType) -> classOf[LocalDateTimeSubtractionPeriodOpNode],
          Seq(PeriodType,LocalDateTimeType) -> classOf[PeriodSubtractionLocalDateTimeOpNode],
          Seq(LocalDateTimeType,LocalDateTimeType) -> classOf[LocalDateTimeSubtractLocalDateTimeOpNode],
          Seq(DateTimeType,PeriodType) -> classOf[DateTimeSubtractionPeriodOpNode],
          Seq(PeriodType,DateTimeType) -> classOf[PeriodSubtractionDateTimeOpNode],
          Seq(DateTimeType,DateTimeType) -> classOf[DateTimeSubtractDateTimeOpNode],
          Seq(TimeType,PeriodType) -> classOf[TimeSubtractionPeriodOpNode],
          Seq(PeriodType,TimeType) -> classOf[PeriodSubtractionTimeOpNode],
          Seq(TimeType,TimeType) -> classOf[TimeSubtractTimeOpNode],
          Seq(LocalTimeType,PeriodType) -> classOf[LocalTimeSubtractionPeriodOpNode],
          Seq(PeriodType,LocalTimeType) -> classOf[PeriodSubtractionLocalTimeOpNode],
          Seq(LocalTimeType,LocalTimeType) -> classOf[LocalTimeSubtractLocalTimeOpNode]
        ))
}
