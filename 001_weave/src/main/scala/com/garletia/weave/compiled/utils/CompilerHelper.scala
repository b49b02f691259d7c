package com.garletia.weave.compiled.utils

import com.garletia.weave.parser.ast.{AstNode, AstNodeHelper}
import com.garletia.weave.parser.ast.variables.VariableReferenceNode
import com.garletia.weave.scope.ScopesNavigator

object CompilerHelper {

  def calculateVariableDependenciesOf(node : AstNode, scopesNavigator: ScopesNavigator) : Seq[String] = {
    val variableReferences = AstNodeHelper.collectChildrenWith(node, classOf[VariableReferenceNode])
    // Keeps the names of references that resolve to declarations outside the node, such as the
    // parameters of the function whose body it is; unresolved references are dropped and duplicate
    // names removed.
    variableReferences filter {
      variableReference =>
        scopesNavigator.resolveReference(variableReference) match {
          case Some(x) =>
            !AstNodeHelper.containsChild(node, x)
          case None =>
            false
        }
    } collect {
      case variableReference: VariableReferenceNode =>
        variableReference.variable.name
    } distinct
  }
}
