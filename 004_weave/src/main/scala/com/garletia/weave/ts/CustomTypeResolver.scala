/*
 * Contract for computing a call's result type; appliesTo accepts any parameters unless overridden.
 */
package com.garletia.weave.ts

trait CustomTypeResolver {

  def appliesTo(params: Seq[FunctionTypeParameter]): Boolean = true

  def resolve(invocationTypes: Seq[WeaveType], ctx:WeaveTypeResolutionContext, node : TypeNode): Option[WeaveType]
}
