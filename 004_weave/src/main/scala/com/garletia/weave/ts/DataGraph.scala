/*
 * Holds the type-inference nodes built for one document or one function invocation and starts
 * their resolution. resolve opens a context for this graph, schedules every node that can already
 * run, starts the context and returns what endContext yields. Node lookups fall back to the parent
 * graph.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.functions.FunctionNode
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.scope.ScopesNavigator

import scala.collection.mutable.{Seq => MutableSeq}

case class DataGraph(nodes : MutableSeq[Node], parentGraph : Option[NodeGraph]) extends NodeGraph {

  // Runs at construction so each node points at the graph that wraps it; if another DataGraph
  // later wraps the same node, the later one wins.
  nodes.foreach(node => node.parentGraph = this)
  private var _subGraph : Seq[DataGraph] = Seq()

  /**
   * Order matters: the context must exist before initialize schedules into it, and start must run
   * before endContext, whose value is returned.
   */
  def resolve(ctx : WeaveTypeResolutionContext) : (DataGraph, WeaveTypePropagator) = {
    ctx.initNewContext(this)
    initialize(ctx)
    ctx.currentContext().start()(ctx)
    ctx.endContext()
  }

  def initialize(ctx : WeaveTypeResolutionContext) : Unit = {
    nodes.foreach(node => {
      val incomingEdges: Seq[Edge] = node.incomingEdges
      if (node.allDependenciesResolved()) {
        ctx.currentContext.scheduleNode(node)
      } else if (incomingEdges.exists(edge => edge.crossGraphEdge())) {
          //Looking for scheduling dependency nodes that belong to a different graph.
          val crossGraph: Seq[Edge] = incomingEdges.filter(edge => edge.crossGraphEdge())
          crossGraph.foreach(edge => scheduleDependencies(edge, ctx))
        }
    })
  }

  /**
   * Walks back from an unresolved cross-graph edge. A typed edge schedules its target, a typed
   * source pushes its type along the edge, and a source with no inputs is scheduled itself.
   * Otherwise the walk recurses into the source's own incoming edges.
   */
  private def scheduleDependencies(edge : Edge, ctx : WeaveTypeResolutionContext) : Unit = {
    if(edge.incomingTypeDefined()) {
      ctx.currentContext().scheduleNode(edge.target)
    } else if(edge.source.resultType().isDefined) {
      edge.propagateType(edge.source.resultType().get)(ctx)
    } else if(edge.source.incomingEdges.isEmpty) {
      ctx.currentContext().scheduleNode(edge.source)
    } else {
      edge.source.incomingEdges.foreach(incoming => scheduleDependencies(incoming, ctx))
    }
  }

  def addSubGraph(subGraph : DataGraph) : Unit = {
    _subGraph = _subGraph :+ subGraph
  }

  def subGraphs() = _subGraph

  override def findNode(astNode: AstNode): Option[Node] = {
    nodes.find(node => node.astNode.equals(astNode)) orElse parentGraph.flatMap(_.findNode(astNode))
  }
}

object DataGraph {

  def apply(scopesNavigator: ScopesNavigator, documentNode: AstNode, inputs : Map[String, Option[WeaveType]] = Map(), expectedOutput : Option[WeaveType] = None, parentGraph : Option[NodeGraph] = None) : DataGraph = {
    new DataGraphBuilder(scopesNavigator, parentGraph, inputs, expectedOutput).build(documentNode)
  }

  /**
   * Builds the graph for one function call with concrete argument types, nested under the caller's
   * graph.
   */
  def apply(parentGraph : NodeGraph, scopesNavigator: ScopesNavigator, functionNode : FunctionNode, invocationParameters: Seq[WeaveType]) : DataGraph = {
    new DataGraphBuilder(scopesNavigator, Some(parentGraph)).build(functionNode, invocationParameters)
  }
}
