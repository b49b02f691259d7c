/*
 * Provides the common base for selector nodes and a factory that builds them. The base keeps the
 * key node and the selectable operand and exposes them as a Product2 pair. The factory passes both
 * operands to DynamicDispatchNode with a table from operand types to single-value selector
 * classes.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.NameValue

import language.implicitConversions

abstract class ValueSelectorNode(val keyNode : ValueNode with NameValue,
                                 selectable : ValueNode) extends ValueNode with Product2[ValueNode with NameValue, ValueNode] {

  /**
   * _1 is the key and _2 the selectable, in constructor order, so matching on the pair sees the
   * key first.
   */
  override def _1: ValueNode with NameValue = keyNode

  override def _2: ValueNode = selectable
}

object ValueSelectorNode {

  implicit def apply(keyName: ValueNode, selectable: ValueNode): ValueNode = {
    // Every row expects NameType for the key; an ObjectType target yields KeyValueSelectorNode,
    // which throws on a missing key.
    DynamicDispatchNode(Seq(keyName, selectable),
      Seq(NameType, ObjectType) -> classOf[KeyValueSelectorNode],
      Seq(NameType, ArrayType) -> classOf[ArrayValueSelectorNode],
      Seq(NameType, LocalDateType) -> classOf[LocalDateValueSelectorNode],
      Seq(NameType, DateTimeType) -> classOf[DateTimeValueSelectorNode],
      Seq(NameType, LocalDateTimeType) -> classOf[LocalDateTimeValueSelectorNode],
      Seq(NameType, LocalTimeType) -> classOf[LocalTimeValueSelectorNode],
      Seq(NameType, TimeType) -> classOf[TimeValueSelectorNode],
      Seq(NameType, PeriodType) -> classOf[PeriodValueSelectorNode]
    )
  }
}
