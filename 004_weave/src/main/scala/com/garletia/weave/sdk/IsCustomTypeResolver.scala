/*
 * Refines the is operator: with a type operand, the Boolean carries whether the left type can be
 * assigned to it; otherwise it is a plain BooleanType with no value.
 */
package com.garletia.weave.sdk

import com.garletia.weave.ts._

object IsCustomTypeResolver extends CustomTypeResolver {
  override def resolve(invocationTypes: Seq[WeaveType], ctx : WeaveTypeResolutionContext, node : TypeNode): Option[WeaveType] = {
    val lhs: WeaveType = invocationTypes.head
    val tpe: WeaveType = invocationTypes.last
    tpe match {
      case TypeType(t) => Some(BooleanType(Some(TypeHelper.canBeAssignedTo(lhs, t))))
      case _ => Some(BooleanType())
    }
  }
}
