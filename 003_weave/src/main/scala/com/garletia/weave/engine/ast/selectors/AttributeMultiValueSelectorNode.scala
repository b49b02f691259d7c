/*
 * Builds a dispatch node selecting every value of a named attribute, choosing an array or object
 * implementation from the runtime types.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.{AnyType, ArrayType, NameType}

import scala.language.implicitConversions

object AttributeMultiValueSelectorNode {

  implicit def apply(keyName: ValueNode, selectable: ValueNode): ValueNode =  {
    // The key must match NameType. Arrays go to the array variant, any other selectable to the
    // object variant.
    DynamicDispatchNode(Seq(keyName, selectable),
      Seq(NameType, ArrayType) -> classOf[ArrayAttributeMultiValueSelectorNode],
      Seq(NameType, AnyType) -> classOf[ObjectAttributeMultiValueSelectorNode]
    )
  }

}
