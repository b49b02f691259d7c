/*
 * Builds and defines the greater-than nodes for every value kind. The apply factory hands both
 * operands to a dynamic dispatcher with one node class per type pairing. Each subclass evaluates
 * both operands, casts them to its expected type and returns whether the left one sorts after the
 * right. Mixed number and other-type pairs reuse the numeric comparison, coercing the non-number
 * side to a number first.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.BooleanValue

/**
 * A number on the left with a string on the right coerces the right side, while anything on the
 * left with a number on the right coerces the left side.
 */
object GreaterThanOpNode {
  // Picks the comparison node from the runtime types of both operands
  def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = DynamicDispatchNode(Seq(lhs, rhs),
    Seq(NumberType, NumberType) -> classOf[NumberGreaterThanOpNode],
    Seq(NumberType, StringType) -> classOf[NumberGreaterThanAnyOpNode],
    Seq(AnyType, NumberType) -> classOf[AnyGreaterThanNumberOpNode],
    Seq(StringType, StringType) -> classOf[StringGreaterThanOpNode],
    Seq(BooleanType, BooleanType) -> classOf[BooleanGreaterThanOpNode],
    Seq(TimeType, TimeType) -> classOf[TimeGreaterThanOpNode],
    Seq(LocalTimeType, LocalTimeType) -> classOf[LocalTimeGreaterThanOpNode],
    Seq(TimeZoneType, TimeZoneType) -> classOf[TimeZoneGreaterThanOpNode],
    Seq(LocalDateType, LocalDateType) -> classOf[LocalDateGreaterThanOpNode],
    Seq(LocalDateTimeType, LocalDateTimeType) -> classOf[LocalDateTimeGreaterThanOpNode],
    Seq(DateTimeType, DateTimeType) -> classOf[DateTimeGreaterThanOpNode]
  )
}

/**
 * Exposes the two operands as _1 and _2 through Product2, so generic code can reach the children
 * without knowing the concrete subclass.
 */
abstract class GreaterThanOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with BooleanValue with Product2[ValueNode, ValueNode] {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}
