/*
 * Declares the operations that turn parser variable references and names into engine variable
 * nodes, leaving slot lookup to implementers.
 */
package com.garletia.weave.engine.transform

import com.garletia.weave.engine.ast._
import com.garletia.weave.engine.ast.variables.VariableReferenceNode
import com.garletia.weave.parser.ast.variables.{NameSlot => WeaveNameSlot}

trait VariableTransformations extends AstTransformation
{

  def transformVariableReferenceNode(variable: WeaveNameSlot): VariableReferenceNode

  def transformNameSlot(name: String): variables.NameSlot
}
