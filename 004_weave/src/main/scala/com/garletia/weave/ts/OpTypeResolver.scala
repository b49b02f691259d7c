/*
 * Computes the result type of an operator call from its definition, argument types and node.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.operators.OpNode

trait OpTypeResolver {

  def resolve(opDefinition : OpDefinition, invocationTypes : Seq[WeaveType], ctx : WeaveTypeResolutionContext, opNode : OpNode) : Option[WeaveType]

}
