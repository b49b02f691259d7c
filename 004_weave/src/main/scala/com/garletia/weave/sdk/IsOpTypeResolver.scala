/*
 * Works out the Boolean result type of an `is` check, with a known value when the right side is a
 * concrete type.
 */
package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.operators.OpNode
import com.garletia.weave.ts._

object IsOpTypeResolver extends OpTypeResolver {

  override def resolve(opDefinition: OpDefinition, invocationTypes: Seq[WeaveType], ctx: WeaveTypeResolutionContext, opNode: OpNode): Option[WeaveType] = {
    val (lhs, tpe) = (invocationTypes.head, invocationTypes.last)

    // Only a TypeType operand can be checked statically; anything else, such as a trait, yields an
    // unvalued Boolean.
    tpe match {
      case TypeType(t) =>
        Some(BooleanType(Some(TypeHelper.canBeAssignedTo(lhs, t))))
      case _ =>
        Some(BooleanType())
    }
  }
}
