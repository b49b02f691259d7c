/*
 * Gathers the operator entries from the Sqrt, Abs, Ceil, Floor and Round objects into a unary map,
 * and the Pow and mod entries into a binary map. It then answers lookups by name from those fixed
 * maps.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast._
import com.garletia.weave.engine.module.OpModule

object MathModule extends OpModule {

  /**
   * Map built from pairs keeps only the last entry when two keys repeat.
   */
  val _unaryOps: Map[String, Seq[UnaryOperator]] = Map(
    SqrtOperator.operator,
    AbsOperator.operator,
    CeilOperator.operator,
    FloorOperator.operator,
    RoundOperator.operator
  )

  val _binaryOps: Map[String, Seq[BinaryOperator]] = Map(
    PowOperator.operator,
    ModuleNode.operator
  )

  override def unaryOperators: Map[String, Seq[UnaryOperator]] = _unaryOps

  override def binaryOperators: Map[String, Seq[BinaryOperator]] = _binaryOps

  /**
   * An unknown name gives an empty Seq rather than throwing, so callers find no candidates.
   */
  override def unaryOperators(name: String): Seq[UnaryOperator] = _unaryOps.getOrElse(name, Seq.empty)

  override def binaryOperators(name: String): Seq[BinaryOperator] = _binaryOps.getOrElse(name, Seq.empty)

}
