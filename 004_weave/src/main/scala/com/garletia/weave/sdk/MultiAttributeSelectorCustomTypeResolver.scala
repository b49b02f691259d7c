/*
 * Types the multi-attribute selector: every parent-key attribute whose name matches adds its value
 * type, the results are unified, and the answer is always wrapped in an array.
 */
package com.garletia.weave.sdk

import com.garletia.weave.ts._

object MultiAttributeSelectorCustomTypeResolver extends BaseValueSelectorCustomTypeResolver {
  override def select(leftType: WeaveType, name: NameType, ctx : WeaveTypeResolutionContext) : Option[WeaveType] = {
    val tpe: WeaveType = leftType.parentKey match {
      case Some(parentKey) =>
        name.value match {
          case Some(qname) =>
            val attrs = parentKey.attrs.filter { attr =>
              TypeHelper.canBeAssignedTo(attr.name, name)
            }.map(_.value)
            TypeHelper.unify(attrs)
          case _ =>
            TypeHelper.unify(parentKey.attrs.map(attr => attr.value))
        }
      // A left type without a parent key still gives an array, of Unknown.
      case _ => UnknownType()
    }
    Some(ArrayType(tpe))
  }
}
