/*
 * Types the multi-value selector over an object type: every property with a KeyType key whose name
 * matches adds its value type to one unified element type.
 */
package com.garletia.weave.sdk

import com.garletia.weave.ts._

object MultiValueSelectorCustomTypeResolver extends BaseValueSelectorCustomTypeResolver {
  override def select(leftType: WeaveType, name: NameType, ctx : WeaveTypeResolutionContext) : Option[WeaveType] = {
    val tpe: WeaveType = leftType match {
      case ObjectType(properties) =>
        name.value match {
          case Some(qname) =>
            val attrs = properties.filter { prop =>
              prop.key match {
                case k: KeyType => TypeHelper.canBeAssignedTo(k.name, name)
                case _ => false
              }
            }.map(_.value)
            TypeHelper.unify(attrs)
          // Without a name value the element type is Unknown, still wrapped in an array.
          case _ => UnknownType()
        }
      case _ => UnknownType()
    }
    Some(ArrayType(tpe))
  }
}
