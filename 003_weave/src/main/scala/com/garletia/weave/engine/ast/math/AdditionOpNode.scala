/*
 * Builds addition nodes for the expression tree. The companion's apply does not build a node
 * itself. It passes both operands to DynamicDispatchNode with a table that maps operand-type pairs
 * to concrete subclasses, such as number plus number or a date-like value plus a period, in either
 * order. Every subclass keeps both operands reachable through Product2.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types._

/**
 * Shared base class. _1 and _2 return the constructor's operands in the order that constructor
 * received them.
 */
abstract class AdditionOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with Product2[ValueNode, ValueNode] {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}

object AdditionOpNode {

  /**
   * The return type is ValueNode rather than AdditionOpNode because the result is whatever
   * DynamicDispatchNode builds from this table. Each type pair appears once, in the order the
   * operands are written.
   */
  def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = {
    DynamicDispatchNode(Seq(lhs, rhs),
      Seq(NumberType, NumberType) -> classOf[NumberAdditionOpNode],
      Seq(LocalDateType, PeriodType) -> classOf[LocalDateAdditionPeriodOpNode],
      Seq(PeriodType, LocalDateType) -> classOf[PeriodAdditionLocalDateOpNode],
      Seq(LocalDateTimeType, PeriodType) -> classOf[LocalDateTimeAdditionPeriodOpNode],
      Seq(PeriodType, LocalDateTimeType) -> classOf[PeriodAdditionLocalDateTimeOpNode],
      Seq(DateTimeType, PeriodType) -> classOf[DateTimeAdditionPeriodOpNode],
      Seq(PeriodType, DateTimeType) -> classOf[PeriodAdditionDateTimeOpNode],
      Seq(TimeType, PeriodType) -> classOf[TimeAdditionPeriodOpNode],
      Seq(PeriodType, TimeType) -> classOf[PeriodAdditionTimeOpNode],
      Seq(LocalTimeType, PeriodType) -> classOf[LocalTimeAdditionPeriodOpNode],
      Seq(PeriodType, LocalTimeType) -> classOf[PeriodAdditionLocalTimeOpNode],
      Seq(ArrayType, AnyType) -> classOf[ArrayAdditionAnyOpNode],
      Seq(AnyType, ArrayType) -> classOf[AnyAdditionArrayOpNode])
  }
}
