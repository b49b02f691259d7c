/*
 * Builds a schema-value selection node by dispatching on the types of the key name and the
 * selectable operand.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.{AnyType, NameType}

object SchemaValueSelectorNode {

  implicit def apply(keyName : ValueNode, selectable : ValueNode) : ValueNode = {
    // One signature is registered: a NameType key with a selectable of any type, which goes to
    // ObjectSchemaValueSelectorNode.
    DynamicDispatchNode(Seq(keyName, selectable),
      Seq(NameType, AnyType) -> classOf[ObjectSchemaValueSelectorNode]
    )
  }

}
