/*
 * Builds a selector node for multi-value selection by handing both operands to
 * DynamicDispatchNode. It passes a table that maps each pair of key type and target type to the
 * node class that handles it.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.model.types._

import language.implicitConversions

object MultiValueSelectorNode {

  implicit def apply(keyName: ValueNode, selectable: ValueNode): ValueNode = {
    // Only the object and array rows differ from the table in ValueSelectorNode. The temporal and
    // period rows reuse the same single-value selector classes.
    DynamicDispatchNode(Seq(keyName, selectable),
      Seq(NameType, ObjectType) -> classOf[KeyValueMultiValueSelectorNode],
      Seq(NameType, ArrayType) -> classOf[ArrayMultiValueSelectorNode],
      Seq(NameType, LocalDateType) -> classOf[LocalDateValueSelectorNode],
      Seq(NameType, DateTimeType) -> classOf[DateTimeValueSelectorNode],
      Seq(NameType, LocalDateTimeType) -> classOf[LocalDateTimeValueSelectorNode],
      Seq(NameType, LocalTimeType) -> classOf[LocalTimeValueSelectorNode],
      Seq(NameType, TimeType) -> classOf[TimeValueSelectorNode],
      Seq(NameType, PeriodType) -> classOf[PeriodValueSelectorNode]
    )
  }
}
