package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types._

/**
  * Constructs a proper [[RightShiftOpNode]] based on the runtime types of the operands.
  * <p>
  * This instance handles:
  * <br/>[[DateTimeType]] >> [[TimeZoneType]]
  * <br/>[[DateTimeType]] >> [[AnyType]](coerced to [[TimeZoneType]])
  * <br/>[[AnyType]](coerced to [[DateTimeType]]) >> [[TimeZoneType]]
  */
object RightShiftOpNode {

  /**
   * Each entry maps operand types to a node class; the two mixed entries reuse the zone shift with
   * one operand coerced.
   */
  def apply(lhs: ValueNode, rhs: ValueNode): ValueNode =
    DynamicDispatchNode(
      Seq(lhs, rhs),
      Seq(
        Seq(DateTimeType, TimeZoneType) -> classOf[DateTimeRightShiftTimeZoneOpNode],
        Seq(DateTimeType, AnyType) -> classOf[DateTimeRightShiftAnyOpNode],
        Seq(AnyType, TimeZoneType) -> classOf[AnyRightShiftTimeZoneOpNode]
      )
    )

}

/**
 * Product2 exposes the operands positionally as _1 and _2.
 */
abstract class RightShiftOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with Product2[ValueNode, ValueNode] {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}
