/*
 * Turns type reference nodes into WeaveType values and namespace prefix nodes into URI strings.
 * The empty resolver answers None to both, while the scope-graph resolver resolves the name
 * through the scopes navigator and then searches that scope's AST for the declaring directive. An
 * unresolved name, or no matching directive, gives None.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.structure.NamespaceNode
import com.garletia.weave.parser.ast.types.{TypeReferenceNode, WeaveTypeNode}
import com.garletia.weave.parser.ast.AstNodeHelper
import com.garletia.weave.parser.ast.header.directives.{NamespaceDirective, TypeDirective}
import com.garletia.weave.scope.ScopesNavigator

trait WeaveTypeReferenceResolver {
  def getType(name : TypeReferenceNode) : Option[WeaveType]

  def getNamespace(prefix : NamespaceNode) : Option[String]

}

object EmptyWeaveTypeReferenceResolver extends WeaveTypeReferenceResolver {
  override def getType(name: TypeReferenceNode): Option[WeaveType] = None

  override def getNamespace(prefix: NamespaceNode): Option[String] = None
}

class ScopeGraphTypeReferenceResolver(scopesNavigator : ScopesNavigator) extends WeaveTypeReferenceResolver {

  override def getType(name: TypeReferenceNode): Option[WeaveType] = {
    val typeReference = scopesNavigator.resolveVariable(name.variable)
    typeReference match {
      case Some(reference) =>
        // The directive is matched by local name against the node the navigator says the reference
        // points to, searching under the resolved scope's AST node.
        val maybeAstNode = AstNodeHelper.find(reference.scope.astNode, {
          case typeDirective : TypeDirective if typeDirective.variable.localName == reference.referencedNode.localName => true
          case _ => false
        })
        // Passing this resolver into WeaveType lets references nested in the found type expression
        // resolve through the same scope graph.
        maybeAstNode.map((typeReferenceNode) => WeaveType(typeReferenceNode.asInstanceOf[TypeDirective].typeExpression.asInstanceOf[WeaveTypeNode], this))
      case None => None
    }
  }

  override def getNamespace(namespaceRef: NamespaceNode): Option[String] = {
    val typeReference = scopesNavigator.resolveVariable(namespaceRef.prefix)
    typeReference match {
      case Some(reference) =>
        val maybeAstNode = AstNodeHelper.find(reference.scope.astNode, {
          // The directive's prefix name is compared with the name inside the referenced local
          // name.
          case namespaceDirective : NamespaceDirective if namespaceDirective.prefix.name == reference.referencedNode.localName.name=> true
          case _ => false
        })
        // The URI's literal value is returned as a plain string.
        maybeAstNode.map((namespaceDirective) => namespaceDirective.asInstanceOf[NamespaceDirective].uri.literalValue)
      case None => None
    }
  }

}
