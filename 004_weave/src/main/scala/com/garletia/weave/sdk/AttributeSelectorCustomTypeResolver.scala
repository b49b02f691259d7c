/*
 * Types an attribute selection: the attributes come from the left type's parent key, and the base
 * trait unwraps arrays and unions before select runs.
 */
package com.garletia.weave.sdk

import com.garletia.weave.ts._

object AttributeSelectorCustomTypeResolver extends BaseValueSelectorCustomTypeResolver {
  override def select(leftType: WeaveType, name: NameType, ctx : WeaveTypeResolutionContext) : Option[WeaveType] = {
    leftType.parentKey match {
      case Some(parentKey) =>
        name.value match {
          case Some(qname) =>
            // The first matching attribute wins, and no match gives Unknown.
            val selectedType = parentKey.attrs.find { attr =>
              TypeHelper.canBeAssignedTo(attr.name, name)
            }.map(_.value)
            if (selectedType.isDefined) {
              selectedType
            } else {
              Some(UnknownType())
            }
          case _ =>
            Some(TypeHelper.unify(parentKey.attrs.map(attr => attr.value)))
        }
      case _ => Some(UnknownType())
    }
  }
}
