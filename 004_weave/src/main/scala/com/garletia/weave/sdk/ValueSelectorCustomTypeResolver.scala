/*
 * Types the single-value selector: for an object type, it returns the value type of the first
 * property whose KeyType name can be assigned to the requested name.
 */
package com.garletia.weave.sdk

import com.garletia.weave.ts._

object ValueSelectorCustomTypeResolver extends BaseValueSelectorCustomTypeResolver {
  override def select(leftType: WeaveType, name: NameType, ctx : WeaveTypeResolutionContext) : Option[WeaveType] = {
    leftType match {
      case ObjectType(properties) =>
        name.value match {
          case Some(qname) =>
            val selectedType = properties.find { prop =>
              prop.key match {
                case k: KeyType => TypeHelper.canBeAssignedTo(k.name, name)
                case _ => false
              }
            }.map(_.value)
            if (selectedType.isDefined) {
              selectedType
            } else {
              Some(UnknownType())
            }
          case _ => Some(UnknownType())
        }
      // Any miss gives Unknown, including a name with no value or a non-object type.
      case _ => Some(UnknownType())
    }
  }
}
