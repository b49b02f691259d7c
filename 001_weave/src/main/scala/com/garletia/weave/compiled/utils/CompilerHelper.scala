package com.garletia.weave.compiled.utils

import com.garletia.weave.parser.ast.{AstNode, AstNodeHelper}
import com.garletia.weave.parser.ast.variables.VariableReferenceNode
import com.garletia.weave.scope.ScopesNavigator

object CompilerHelper {

  def calculateVariableDependenciesOf(node : AstNode, scopesNavigator: ScopesNavigator) : Seq[String] = {
    val scope = scopesNavigator.scopeOf(node)
    val variableReferences = AstNodeHelper.collectChildrenWith(node, classOf[VariableReferenceNode])
    // Keeps the names of references that resolve to declarations in a scope with a lower index
    // than the node's; unresolved references are dropped and duplicate names removed.
    variableReferences filter {
      variableReference =>
        scopesNavigator.resolveReference(variableReference) match {
          case Some(x) =>
            scopesNavigator.scopeOf(x).index < scope.index
          case None =>
            false
        }
    } collect {
      case variableReference: VariableReferenceNode =>
        variableReference.variable.name
    } distinct
  }
}
