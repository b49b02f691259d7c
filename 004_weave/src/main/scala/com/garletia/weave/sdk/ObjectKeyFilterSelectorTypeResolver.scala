/*
 * Computes the result type of key-filter selection: an object type keeps only properties whose key
 * name fits the selector name, and any other input gives an unknown type.
 */
package com.garletia.weave.sdk

import com.garletia.weave.ts._

object ObjectKeyFilterSelectorTypeResolver extends BaseValueSelectorCustomTypeResolver {

  override def select(leftType: WeaveType, name: NameType, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    Some(leftType match {
      case ObjectType(properties) =>
        name.value match {
          case Some(_) =>
            // Keep only the properties whose key can be assigned to the selected name
            val filteredProperties = properties.filter { property =>
              property.key match {
                case (kt: KeyType) => TypeHelper.canBeAssignedTo(kt.name, name)
                case _ => false
              }
            }
            ObjectType(filteredProperties)
          // With no concrete selector name there is nothing to filter by, so the type is unknown.
          case None => UnknownType()
        }
      case _ => UnknownType()
    })
  }
}
