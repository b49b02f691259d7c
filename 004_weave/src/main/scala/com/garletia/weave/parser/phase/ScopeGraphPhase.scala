package com.garletia.weave.parser.phase

import com.garletia.weave.parser.InvalidReferenceMessage
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure.NamespaceNode
import com.garletia.weave.parser.ast.types.TypeReferenceNode
import com.garletia.weave.parser.ast.variables.VariableReferenceNode
import com.garletia.weave.scope.ScopesNavigator

/**
  * Builds the scopes of the tree. A reference to a name no scope declares is an error, and the
  * phase then fails, as the type graph cannot be built over it.
  */
class ScopeGraphPhase[T <: AstNode] extends CompilationPhase[AstNodeResultAware[T] with ParsingContentAware, ScopeGraphResult[T]] {

  override def call(source: AstNodeResultAware[T] with ParsingContentAware, context: ParsingContext): PhaseResult[ScopeGraphResult[T]] = {
    val scope = ScopesNavigator(source.astNode, context)
    val invalidReferences = scope.invalidReferences()
    invalidReferences.foreach(reference => context.messageCollector.addErrorMessage(InvalidReferenceMessage(referencedName(reference)), reference.location()))
    if (invalidReferences.isEmpty) {
      SuccessResult(ScopeGraphResult(source.input, source.astNode, scope), context)
    } else {
      FailureResult(context)
    }
  }

  private def referencedName(reference: AstNode): AstNode = reference match {
    case variable: VariableReferenceNode => variable.variable
    case namespace: NamespaceNode => namespace.prefix
    case typeReference: TypeReferenceNode => typeReference.variable
    case _ => reference
  }
}
