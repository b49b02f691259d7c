/*
 * Gives a trait node the TraitType named by its literal value, without using the resolution
 * context.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.structure.TraitNode

object TraitNodeTypeResolver extends WeaveTypeResolver {

  override def execute(node: TypeNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {

    // The cast throws ClassCastException if this resolver is called on a node whose AST node is
    // not a TraitNode.
    val typeNode = node.astNode.asInstanceOf[TraitNode]
    val weaveType = typeNode.literalValue
    Some(TraitType(Some(weaveType)))

  }
}
