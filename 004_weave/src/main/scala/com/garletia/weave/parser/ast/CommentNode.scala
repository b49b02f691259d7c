package com.garletia.weave.parser.ast

object CommentType extends Enumeration {
  val LineComment, BlockComment, DocComment = Value
}

/**
  * A comment of the source; the grammar assigns it to the node it documents.
  */
class CommentNode(val literalValue: String, val commentType: CommentType.Value) extends LiteralValueAstNode {

  override def children(): Seq[AstNode] = Seq()

  override def productElement(n: Int): Any = n match {
    case 0 => literalValue
    case 1 => commentType
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productArity: Int = 2

  override def canEqual(that: Any): Boolean = that.isInstanceOf[CommentNode]
}
