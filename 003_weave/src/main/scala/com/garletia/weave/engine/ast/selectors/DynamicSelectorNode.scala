/*
 * Builds a selector by dispatching on the types of two operands; each signature pairs the
 * selector's type, number or name, with the selectable's type and names the node class handling
 * that pairing.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types._

object DynamicSelectorNode {
  def apply(selector: ValueNode, selectable: ValueNode): ValueNode = {
    // Operand order must match every signature below: selector type first, selectable type second.
    DynamicDispatchNode(Seq(
      selector, // expression
      selectable
    ),
      Seq(NumberType, StringType) -> classOf[StringIndexSelectorNode],
      Seq(NumberType, ArrayType) -> classOf[ArrayIndexSelectorNode],
      Seq(NameType, ObjectType) -> classOf[KeyValueSelectorNode],
      Seq(NameType, ArrayType) -> classOf[ArrayValueSelectorNode],
      Seq(NameType, TimeType) -> classOf[TimeValueSelectorNode],
      Seq(NameType, LocalTimeType) -> classOf[LocalTimeValueSelectorNode],
      Seq(NameType, LocalDateTimeType) -> classOf[LocalDateValueSelectorNode],
      Seq(NameType, DateTimeType) -> classOf[DateTimeValueSelectorNode]
    )
  }
}
