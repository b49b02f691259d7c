/*
 * Declares the hooks that turn variable identifiers into reference nodes and names into slots
 * during AST transformation.
 */
package com.garletia.weave.interpreted.transform

import com.garletia.weave.interpreted.node.{NameSlot, VariableReferenceNode}
import com.garletia.weave.parser.ast.variables.NameIdentifier

trait VariableTransformations extends AstTransformation {

  def transformVariableReferenceNode(variable : NameIdentifier) : VariableReferenceNode

  def transformNameSlot(name : String) : NameSlot

}
