/*
 * Lists the variable names an AST node references whose declarations resolve to a scope with an
 * index no greater than the node's own scope, using the scope navigator to resolve each reference.
 */
package com.garletia.weave.compiler

import com.garletia.weave.parser.ast.{AstNode, AstNodeHelper}
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.scope.ScopesNavigator

object CompilerHelper {

  def calculateVariableDependenciesOf(node: AstNode, scopesNavigator: ScopesNavigator): Seq[NameIdentifier] = {
    val scope = scopesNavigator.scopeOf(node)
    val variableReferences = AstNodeHelper.collectChildrenWith(node, classOf[VariableReferenceNode])

    variableReferences filter { variableReference =>
      scopesNavigator.resolveReference(variableReference) match {
        case Some(x) => scopesNavigator.scopeOf(x).index <= scope.index
        // References that resolve to no declaration are dropped.
        case None => false
      }
    } collect {
      case (variableReference: VariableReferenceNode) => variableReference.variable
    }
  }

}
