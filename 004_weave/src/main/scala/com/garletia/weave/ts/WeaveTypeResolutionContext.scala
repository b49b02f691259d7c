/*
 * Holds the state for propagating types through type graphs: a stack of active executions, each
 * pairing a graph, its propagator and a scope, plus a store of function sub-graphs keyed by
 * function node and parameter types. A caller opens an execution with newExecutorWithContext and
 * then calls run on the returned propagator. That schedules the ready nodes of the top graph,
 * executes them in queue order against the shared context, and pops the execution, so each push
 * needs a matching run.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.functions.FunctionNode
import com.garletia.weave.parser.phase.ParsingContext
import com.garletia.weave.scope.ScopesNavigator

import scala.collection.mutable

class WeaveTypeResolutionContext(val rootGraph: TypeGraph, val parsingContext: ParsingContext) {

  val _executors = mutable.Stack[(TypeGraph, WeaveTypePropagator, ScopesNavigator)]()
  /**
   * Functions are matched by reference, and one function can hold several graphs, one per distinct
   * parameter type list.
   */
  val _functionSubGraphs = mutable.ListBuffer[(FunctionNode, mutable.ListBuffer[(Seq[WeaveType], TypeGraph)])]()

  def newExecutorWithContext(scope: ScopesNavigator, dataGraph: TypeGraph): WeaveTypePropagator = {
    val propagator: WeaveTypePropagator = new WeaveTypePropagator(this)
    _executors.push((dataGraph, propagator, scope))
    propagator
  }

  def endContext(): (TypeGraph, WeaveTypePropagator, ScopesNavigator) = {
    _executors.pop()
  }

  def currentExecutor = _executors.top._2

  def currentGraph = _executors.top._1

  def scope = _executors.top._3

  /**
   * Returns the first graph whose stored types equal parameterTypes position by position, or None
   * when the function is unknown or no list matches.
   */
  def getFunctionSubGraph(functionNode: FunctionNode, parameterTypes: Seq[WeaveType]): Option[TypeGraph] = {
    getFunctionGraph(functionNode) match {
      case Some(x) => x.find(graph => matches(graph._1, parameterTypes)).map(_._2)
      case None => None
    }
  }

  def getFunctionGraph(functionNode: FunctionNode) = {
    _functionSubGraphs.find(_._1.eq(functionNode)).map(_._2)
  }

  /**
   * For example, (A, B) against (A) is false on size alone, while (A, B) against (A, B) is true
   * when each pair is == equal.
   */
  private def matches(expected: Seq[WeaveType], actual: Seq[WeaveType]): Boolean = {
    if(expected.size == actual.size) {
      val diff = expected.zip(actual).exists(t => t._1 != t._2)
      !diff
    }
    else {
      false
    }
  }

  def addFunctionSubGraph(functionNode: FunctionNode, parameterTypes: Seq[WeaveType], graph: TypeGraph) = {
    getFunctionGraph(functionNode) match {
      case Some(x) => x += Tuple2(parameterTypes, graph)
      case None => _functionSubGraphs += Tuple2(functionNode, mutable.ListBuffer(Tuple2(parameterTypes, graph)))
    }
  }

  def removeFunctionSubGraphs(graphs: Seq[TypeGraph]): Unit = {
    // Drops pairs whose graph is the same object as a given one; the function entry stays even if
    // its list empties.
    _functionSubGraphs.foreach(entry => entry._2 --= entry._2.filter(pair => graphs.exists(_ eq pair._2)))
  }
}

class WeaveTypePropagator(ctx: WeaveTypeResolutionContext) {

  val executionStack = mutable.ListBuffer[TypeNode]()

  def scheduleNode(node: TypeNode) = {
    executionStack += node
  }

  private def start(): Unit = {
      while (executionStack.nonEmpty) {
        //TODO: FIXME Find a better way to handle stack than a mutable List
        val node = executionStack.remove(0)
        node.execute(ctx)
      }
  }

  /**
    * Schedules the nodes whose dependencies are all resolved, and the dependencies of cross graph edges.
    */
  private def scheduleNodes(): Unit = {

    // Nodes that are not ready but have cross-graph inputs get their sources traced instead of
    // being queued.
    ctx.currentGraph.nodes.foreach { node =>
      val incomingEdges: Seq[Edge] = node.incomingEdges
      if (node.allDependenciesResolved) {
        scheduleNode(node)
      }else if(incomingEdges.exists(_.crossGraphEdge)){
        val crossGraph = incomingEdges.filter(_.crossGraphEdge)
        crossGraph.foreach(scheduleDependencies)
      }
    }
  }

  /**
    * Performs a DFS over the edge sources to find the root nodes that need to be scheduled first.
    */
  private def scheduleDependencies(edge: Edge): Unit = {
    // A typed edge queues its target; otherwise a known source type is pushed along the edge, and
    // if there is none the search climbs to sources without inputs and queues them.
    if (edge.incomingTypeDefined) {
      ctx.currentExecutor.scheduleNode(edge.target)
    } else {
      if (edge.source.resultType.isDefined) {
        edge.propagateType(edge.source.resultType.get, ctx)
      } else {
        if (edge.source.incomingEdges.isEmpty) {
          scheduleNode(edge.source)
        } else {
          edge.source.incomingEdges.foreach(scheduleDependencies)
        }
      }
    }
  }

  def run() = {
    scheduleNodes()
    start()
    // Pops the top execution, which must be the one this propagator was pushed with.
    ctx.endContext()
  }
}
