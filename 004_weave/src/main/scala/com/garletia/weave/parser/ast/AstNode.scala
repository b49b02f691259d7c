package com.garletia.weave.parser.ast

import com.garletia.weave.parser.annotation.AstNodeAnnotation

import scala.collection.mutable.ListBuffer

/**
  * Base of every node of the parser tree. Children are the nodes found in the node's fields, in
  * declaration order (options and sequences of nodes included).
  */
trait AstNode extends WeaveLocationCapable with Product {

  private var _annotations: Seq[AstNodeAnnotation] = Seq()

  private val _comments: ListBuffer[CommentNode] = ListBuffer()

  def children(): Seq[AstNode] = productIterator.flatMap(AstNodeHelper.nodesOf).toList

  def annotate(annotation: AstNodeAnnotation): this.type = {
    _annotations = _annotations :+ annotation
    this
  }

  def annotations(): Seq[AstNodeAnnotation] = _annotations

  def annotation[T <: AstNodeAnnotation](clazz: Class[T]): Option[T] = {
    _annotations.find(clazz.isInstance(_)).map(clazz.cast(_))
  }

  def addComment(comment: CommentNode): Unit = _comments += comment

  def comments: Seq[CommentNode] = _comments

  /**
    * The first doc comment (/** ... */) of this node.
    */
  def weaveDoc: Option[CommentNode] = comments.find(_.commentType == CommentType.DocComment)
}

/**
  * A node that only groups other nodes (arguments, parameters), with no value of its own.
  */
trait ContainerAstNode extends AstNode

/**
  * The ??? expression.
  */
case class UndefinedExpressionNode() extends AstNode
