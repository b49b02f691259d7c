/*
 * Builds the less-than operator and defines the shared base class for its typed variants.
 * LessThanOpNode.apply passes both operands to DynamicDispatchNode with a table that pairs each
 * operand type signature with the node class for it. A number paired with a string, or any type
 * paired with a number, maps to subclasses that coerce the non-number side before reusing the
 * numeric comparison. Each variant casts the evaluated operands to its expected type, so a value
 * of another runtime type fails the cast.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.BooleanValue

object LessThanOpNode {
  /**
   * Each entry maps a left and right operand type to the concrete LessThanOpNode subclass that
   * compares that pair.
   */
  def apply(lhs: ValueNode, rhs: ValueNode) = DynamicDispatchNode(Seq(lhs, rhs),
    Seq(Seq(NumberType, NumberType) -> classOf[NumberLessThanOpNode],
      Seq(NumberType, StringType) -> classOf[NumberLessThanAnyOpNode],
      Seq(AnyType, NumberType) -> classOf[AnyLessThanNumberOpNode],
      Seq(StringType, StringType) -> classOf[StringLessThanOpNode],
      Seq(BooleanType, BooleanType) -> classOf[BooleanLessThanOpNode],
      Seq(TimeType, TimeType) -> classOf[TimeLessThanOpNode],
      Seq(LocalTimeType, LocalTimeType) -> classOf[LocalTimeLessThanOpNode],
      Seq(TimeZoneType, TimeZoneType) -> classOf[TimeZoneLessThanOpNode],
      Seq(LocalDateType, LocalDateType) -> classOf[LocalDateLessThanOpNode],
      Seq(LocalDateTimeType, LocalDateTimeType) -> classOf[LocalDateTimeLessThanOpNode],
      Seq(DateTimeType, DateTimeType) -> classOf[DateTimeLessThanOpNode])
  )
}

/**
 * Returns a BooleanValue and exposes the left and right operands as _1 and _2 through Product2, so
 * code can read them without knowing the concrete subclass.
 */
abstract class LessThanOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with BooleanValue with Product2[ValueNode, ValueNode] {

  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}
