/*
 * Registers custom type resolvers by function name: a lookup returns the first entry whose name
 * equals the given one and whose appliesTo accepts the parameters, and the two resolvers compute
 * result types for mapObject over an object and for ++ on two objects.
 */
package com.garletia.weave.ts

object CustomFunctionTypeResolver {

  private val customTypeResolvers = Seq[(String, CustomTypeResolver)](
    ("mapObject", MapObjectCustomTypeResolver),
    ("++", ObjectAppendObjectCustomTypeResolver)
  )

  def findRegisteredCustomTypeResolver(name: String, params: Seq[FunctionTypeParameter]): Option[CustomTypeResolver] = {
    customTypeResolvers.find{
      // The backticks compare against the name argument instead of binding a new variable.
      case (`name`, r) if r.appliesTo(params) => true
      case _ => false
    }.map(_._2)
  }
}

object MapObjectCustomTypeResolver extends CustomTypeResolver {
  override def resolve(invocationTypes: Seq[WeaveType], ctx:WeaveTypeResolutionContext, node : TypeNode): Option[WeaveType] = {
    val functionType = invocationTypes.last.asInstanceOf[FunctionType]
    invocationTypes.head match {
      case ObjectType(properties) => {
        // Each property's value and key are passed to the mapping function; properties of an
        // object result are merged in, and any other result adds nothing.
        val mappedProperties = properties.flatMap{
          p => {
            val tp = FunctionCallNodeResolver.resolveReturnType(functionType, node, Seq(p.value, p.key), ctx)
            tp match {
              case Some(ObjectType(props)) => props
              case _ => None
            }
          }
        }
        Some(ObjectType(mappedProperties))
      }
      case _ => Some(ObjectType())
    }
  }
}

object ObjectAppendObjectCustomTypeResolver extends CustomTypeResolver {
  override def appliesTo(params: Seq[FunctionTypeParameter]): Boolean = {
    params.size == 2 &&
    TypeHelper.canBeAssignedTo(params.head.wtype, ObjectType()) &&
      TypeHelper.canBeAssignedTo(params.last.wtype, ObjectType())
  }

  override def resolve(invocationTypes: Seq[WeaveType], ctx: WeaveTypeResolutionContext, node: TypeNode): Option[WeaveType] = {
    Some(TypeHelper.intersect(invocationTypes.head, invocationTypes.last))
  }
}
