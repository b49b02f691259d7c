/*
 * Gathers the string operators into two tables keyed by operator name, one for binary and one for
 * unary operators. It hands these tables to callers either whole or one name at a time. Each entry
 * is a name paired with its implementations, supplied by each operator's companion object.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.module.OpModule
import com.garletia.weave.runtime.operator.{BinaryOperator, UnaryOperator}

object StringModule extends OpModule {

  /**
   * Map keeps only the last pair for a repeated key, so two operators registered under one name
   * would not both survive.
   */
  private val _binaryOps: Map[String, Seq[BinaryOperator]] = Map(
    EndsWithOperator.operator,
    FindOperator.operator,
    JoinOperator.operator,
    ScanOperator.operator,
    SplitByOperator.operator,
    StartsWithOperator.operator,
    MatchesOperator.operator)

  private val _unaryOps: Map[String, Seq[UnaryOperator]] = Map(
    CamelizeOperator.operator,
    CapitalizeOperator.operator,
    DasherizeOperator.operator,
    LowerOperator.operator,
    OrdinalizeOperator.operator,
    PluralizeOperator.operator,
    SingularizeOperator.operator,
    TrimOperator.operator,
    UnderscoreOperator.operator,
    UpperOperator.operator)

  override def unaryOperators(): Map[String, Seq[UnaryOperator]] = _unaryOps

  override def binaryOperators(): Map[String, Seq[BinaryOperator]] = _binaryOps

  /**
   * An unknown name gives an empty sequence instead of failing.
   */
  override def unaryOperators(name: String): Seq[UnaryOperator] = _unaryOps.getOrElse(name, Seq())

  override def binaryOperators(name: String): Seq[BinaryOperator] = _binaryOps.getOrElse(name, Seq())
}
