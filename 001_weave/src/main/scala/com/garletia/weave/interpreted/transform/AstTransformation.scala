/*
 * Extends one abstract conversion from parser AST nodes to engine nodes over Option, Seq and
 * Option of Seq. Each helper converts element by element in order, and leaves None or an empty Seq
 * as it is.
 */
package com.garletia.weave.interpreted.transform

import com.garletia.weave.interpreted.node.AstNode

trait AstTransformation {

  def transformOption[T <: AstNode](source: Option[com.garletia.weave.parser.ast.AstNode]): Option[T] = {
    val result: Option[T] = source.map { astNode => this.transform[T](astNode) }
    result
  }

  def transformSeq[T <: AstNode](source: Seq[com.garletia.weave.parser.ast.AstNode]): Seq[T] = {
    val result: Seq[T] = source.map { astNode => this.transform[T](astNode) }
    result
  }

  def transformOptionSeq[T <: AstNode](source: Option[Seq[com.garletia.weave.parser.ast.AstNode]]): Option[Seq[T]] = {
    val result = source.map { seq => seq.map { astNode => this.transform[T](astNode) } }
    result
  }

  /**
   * Every helper above and each Engine transformation trait sends nodes through here, with T set
   * to the engine type the caller expects.
   */
  def transform[T <: AstNode](astNode: com.garletia.weave.parser.ast.AstNode): T
}
