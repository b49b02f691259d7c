/*
 * Collects the math operators into one module, with unary ones keyed by name in one map and binary
 * ones in another, each exposed whole or by name.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.runtime.module.OpModule
import com.garletia.weave.runtime.operator.{BinaryOperator, UnaryOperator}

object MathModule extends OpModule {

  val _unaryOps = Map(SqrtOperator.operator, AbsOperator.operator, CeilOperator.operator, FloorOperator.operator, RoundOperator.operator)
  val _binaryOps = Map(PowOperator.operator, ModNode.operator)

  override def unaryOperators(): Map[String, Seq[UnaryOperator]] = _unaryOps

  override def binaryOperators(): Map[String, Seq[BinaryOperator]] = _binaryOps

  /**
   * For an unknown name, both lookups return an empty sequence instead of throwing.
   */
  override def unaryOperators(name: String): Seq[UnaryOperator] = _unaryOps.getOrElse(name, Seq.empty)

  override def binaryOperators(name: String): Seq[BinaryOperator] = _binaryOps.getOrElse(name, Seq.empty)
}
