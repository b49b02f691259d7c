/*
 * Defines the shared base for greater-or-equal nodes and a factory that picks the concrete
 * comparison from the operand types. The factory wraps both operands in a DynamicDispatchNode,
 * whose table maps type pairs to subclasses such as number, string, boolean and the several date
 * and time kinds. Each subclass casts both evaluated operands to its own type and compares them,
 * so it only works on the type pair it is registered for.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.BooleanValue

/**
 * Holds the two operands and exposes them as Product2 elements, so code working on Product2 can
 * read the left and right sides without knowing the concrete subclass.
 */
abstract class GreaterOrEqualThanOpNode(lhs : ValueNode,
                                        rhs : ValueNode) extends ValueNode with BooleanValue with Product2[ValueNode, ValueNode] {

  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}

object GreaterOrEqualThanOpNode {

  /**
   * Two entries handle mixed types: Number with String uses the class that coerces the right side
   * to a number, and Any with Number uses the class that coerces the left side.
   */
  def apply(lhs : ValueNode, rhs : ValueNode) : ValueNode = DynamicDispatchNode(Seq(lhs, rhs), Seq(NumberType, NumberType) -> classOf[NumberGreaterOrEqualThanOpNode], Seq(NumberType, StringType) -> classOf[NumberGreaterOrEqualThanAnyOpNode], Seq(AnyType, NumberType) -> classOf[AnyGreaterOrEqualThanNumberOpNode], Seq(StringType, StringType) -> classOf[StringGreaterOrEqualThanOpNode], Seq(BooleanType, BooleanType) -> classOf[BooleanGreaterOrEqualThanOpNode], Seq(TimeType, TimeType) -> classOf[TimeGreaterOrEqualThanOpNode], Seq(LocalTimeType, LocalTimeType) -> classOf[LocalTimeGreaterOrEqualThanOpNode], Seq(TimeZoneType, TimeZoneType) -> classOf[TimeZoneGreaterOrEqualThanOpNode], Seq(LocalDateType, LocalDateType) -> classOf[LocalDateGreaterOrEqualThanOpNode], Seq(LocalDateTimeType, LocalDateTimeType) -> classOf[LocalDateTimeGreaterOrEqualThanOpNode], Seq(DateTimeType, DateTimeType) -> classOf[DateTimeGreaterOrEqualThanOpNode])
}
