/*
 * Types the "mapObject" operator, the only name registered in the custom resolver map. The result
 * is an object built from whatever each property's mapper call returns.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.operators.OpNode

object CustomOpTypeResolver {

  val customOpTypeResolver = Map("mapObject" -> MapObjectOpTypeResolver)

}

object MapObjectOpTypeResolver extends OpTypeResolver {

  override def resolve(opDefinition: OpDefinition, invocationTypes: Seq[WeaveType], ctx: WeaveTypeResolutionContext, opNode: OpNode): Option[WeaveType] = {
    // The mapper function must be the last argument; any other type there makes this cast throw.
    val functionType = invocationTypes.last.asInstanceOf[FunctionType]
    invocationTypes.head match {
      case objectType: ObjectType => {
        val mappedProperties = objectType.properties.flatMap { case property =>
          // Each property is passed to the function as (value, key). Only object results add their
          // properties; unresolved or non-object results add nothing.
          ctx.currentGraph.findNode(opNode).flatMap(node => FunctionCallNodeResolver.resolveReturnType(functionType, node, Seq(property.value, property.key), ctx)) match {
            case Some(t: ObjectType) => t.properties
            case _ => None
          }
        }
        Some(ObjectType(mappedProperties))
      }
      // A non-object input yields an empty object type.
      case _ => Some(ObjectType())
    }
  }

}
