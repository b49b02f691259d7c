/*
 * Builds the append operator for a pair of operand nodes. The factory hands both operands to a
 * DynamicDispatchNode. It also passes a table that pairs each combination of operand type tags
 * with the concrete node class for that combination. Every concrete class extends AppendOpNode, so
 * its two operands stay reachable as a Product2.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast._
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.model.types._

/**
 * Exposes lhs and rhs through _1 and _2. Subclasses that swap their arguments to reuse a parent
 * change which operand these return: _1 is then the parent's left operand.
 */
abstract class AppendOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with Product2[ValueNode, ValueNode] {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}

object AppendOpNode {
  def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = DynamicDispatchNode(Seq(lhs, rhs),
    Seq(StringType, StringType) -> classOf[StringAppendStringOpNode],
    Seq(ArrayType, ArrayType) -> classOf[ArrayAppendArrayOpNode],
    Seq(ObjectType, ObjectType) -> classOf[ObjectAppendObjectOpNode],
    Seq(LocalDateType, LocalTimeType) -> classOf[LocalDateAppendLocalTimeOpNode],
    Seq(LocalTimeType, LocalDateType) -> classOf[LocalTimeAppendLocalDateOpNode],
    Seq(LocalDateType, TimeType) -> classOf[LocalDateAppendTimeOpNode],
    Seq(TimeType, LocalDateType) -> classOf[TimeAppendLocalDateOpNode],
    Seq(LocalDateType, TimeZoneType) -> classOf[LocalDateAppendTimeZoneOpNode],
    Seq(TimeZoneType, LocalDateType) -> classOf[TimeZoneAppendLocalDateOpNode],
    Seq(LocalDateTimeType, TimeZoneType) -> classOf[LocalDateTimeAppendTimeZoneOpNode],
    Seq(TimeZoneType, LocalDateTimeType) -> classOf[TimeZoneAppendLocalDateTimeOpNode],
    Seq(LocalTimeType, TimeZoneType) -> classOf[LocalTimeAppendTimeZoneOpNode],
    Seq(TimeZoneType, LocalTimeType) -> classOf[TimeZoneValueAppendLocalTimeOpNode]
  )
}
