package com.garletia.weave.parser.phase

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.ts.{TypeGraph, WeaveTypeResolutionContext}

/**
  * Builds the type graph of the tree, with the context's implicit inputs as input types, and
  * propagates the types through it. The errors and warnings left on its nodes (and on those of the
  * function graphs built on the way) go to the context's messages; the result is given even with
  * errors.
  */
class TypeCheckingPhase[T <: AstNode] extends CompilationPhase[AstNodeResultAware[T] with ParsingContentAware with ScopeNavigatorResultAware, TypeCheckingResult[T]] {

  override def call(source: AstNodeResultAware[T] with ParsingContentAware with ScopeNavigatorResultAware, context: ParsingContext): PhaseResult[TypeCheckingResult[T]] = {
    val graph = TypeGraph(context, source.scope, source.astNode, context.implicitInputs)
    new WeaveTypeResolutionContext(graph, context).newExecutorWithContext(source.scope, graph).run()
    (graph.nodes ++ graph.subGraphs().flatMap(_.nodes)).foreach(node => {
      node.errorMessage.foreach(message => context.messageCollector.addErrorMessage(message, node.astNode.location()))
      node.warningMessage.distinct.foreach(message => context.messageCollector.addWarningMessage(message, node.astNode.location()))
    })
    SuccessResult(TypeCheckingResult(source.input, source.astNode, source.scope, graph), context)
  }
}
