/*
 * Builds the less-or-equal operator by handing both operands to DynamicDispatchNode with a table
 * pairing operand types with concrete node classes. Each class extends the abstract base here,
 * which exposes the operands as a Product2, and supplies an evaluate that casts both values and
 * compares them.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.BooleanValue

object LessOrEqualThanOpNode {
  def apply(lhs : ValueNode, rhs : ValueNode) : ValueNode =
    // The Number/String and Any/Number pairs map to classes that coerce one side to a number;
    // every other entry pairs two operands of one type.
    DynamicDispatchNode(Seq(lhs, rhs),
      Seq(NumberType, NumberType) -> classOf[NumberLessOrEqualThanOpNode],
      Seq(NumberType, StringType) -> classOf[NumberLessOrEqualThanAnyOpNode],
      Seq(AnyType, NumberType) -> classOf[AnyLessOrEqualThanNumberOpNode],
      Seq(StringType, StringType) -> classOf[StringLessOrEqualThanOpNode],
      Seq(BooleanType, BooleanType) -> classOf[BooleanLessOrEqualThanOpNode],
      Seq(TimeType, TimeType) -> classOf[TimeLessOrEqualThanOpNode],
      Seq(LocalTimeType, LocalTimeType) -> classOf[LocalTimeLessOrEqualThanOpNode],
      Seq(TimeZoneType, TimeZoneType) -> classOf[TimeZoneLessOrEqualThanOpNode],
      Seq(LocalDateType, LocalDateType) -> classOf[LocalDateLessOrEqualThanOpNode],
      Seq(LocalDateTimeType, LocalDateTimeType) -> classOf[LocalDateTimeLessOrEqualThanOpNode],
      Seq(DateTimeType, DateTimeType) -> classOf[DateTimeLessOrEqualThanOpNode]
    )
}

abstract class LessOrEqualThanOpNode(lhs : ValueNode, rhs : ValueNode) extends ValueNode with BooleanValue with Product2[ValueNode, ValueNode] {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}
