/*
 * One vertex of the type-inference graph: pairs an AST node with the resolver that computes its
 * type, and keeps its edges, current type and diagnostics. execute runs the resolver, and whenever
 * the type changes it pushes the new type along every outgoing edge, so types ripple through the
 * graph.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.Message
import com.garletia.weave.parser.ast.AstNode

case class Node(astNode : AstNode, typeResolver : WeaveTypeResolver) {

  private var _outgoingEdges : Seq[Edge] = Seq()
  private var _incomingEdges : Seq[Edge] = Seq()
  private var _weaveType : Option[WeaveType] = None

  /**
   * Set by the DataGraph that wraps this node; null until then.
   */
  var parentGraph : DataGraph = _

  var errorMessage : Option[Message] = None
  var warningMessage : Seq[Message] = Seq()

  def execute(ctx : WeaveTypeResolutionContext) : Unit = {
    //If we don't support partial resolution we need that all our dependencies are resolved in order to execute our type resolver.
    if(typeResolver.supportsPartialResolution() || this.allDependenciesResolved()) {
      val resultType = typeResolver.execute(this)(ctx)
      // Only a new or changed type is stored and propagated. Re-deriving the same type stops
      // there, so repeated runs do not re-trigger downstream nodes.
      if (resultType.isDefined && (_weaveType.isEmpty || !resultType.get.equals(_weaveType.get))) {
        this._weaveType = resultType
        this._outgoingEdges.foreach(edge => {
          edge.propagateType(this._weaveType.get)(ctx)
        })
      }
    }
  }

  /**
   * Ready when the node has no inputs, when its resolver is literal and ignores inputs, or when
   * every incoming edge already has a type.
   */
  def allDependenciesResolved() : Boolean = {
    this.incomingEdges().isEmpty ||
      typeResolver.isInstanceOf[LiteralTypeResolver] ||
      !this.incomingEdges.exists(edge => !edge.incomingTypeDefined())
  }

  /**
   * Keeps only the latest error, while warnings accumulate.
   */
  def error(message : Message) = errorMessage = Some(message)

  def warning(message : Message) = warningMessage = (warningMessage :+ message)

  def hasError : Boolean = errorMessage.isDefined

  def resultType() : Option[WeaveType] = _weaveType

  def addOutgoingEdge(edge : Edge) : Unit = {
    _outgoingEdges = (_outgoingEdges :+ edge)
  }

  def addIncomingEdge(edge : Edge) : Unit = {
    _incomingEdges = (_incomingEdges :+ edge)
  }

  def outgoingEdges() : Seq[Edge] = _outgoingEdges

  def incomingEdges() : Seq[Edge] = _incomingEdges

  def incomingEdges(label : String) : Seq[Edge] = _incomingEdges.filter(edge => edge.label().equals(label))

}
