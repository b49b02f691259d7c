/*
 * Registers the collection operators by name. Each operator object gives a pair of a name and its
 * candidate operators, and the pairs go into one map for two-operand operators and one for
 * single-operand operators. The lookups return either a whole map or the candidates for one name.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.module.OpModule
import com.garletia.weave.runtime.operator.{BinaryOperator, UnaryOperator}

object CollectionsModule extends OpModule {

  /**
   * If two objects ever gave the same name, Map would keep only the later pair.
   */
  private val _binaryOps: Map[String, Seq[BinaryOperator]] =
    Map(
      ZipOperator.operator,
      MapOperator.operator,
      MapObjectOperator.operator,
      PluckOperator.operator,
      FilterOperator.operator,
      ReduceOperator.operator,
      GroupByOperator.operator,
      OrderByOperator.operator,
      FindOperator.operator,
      DistinctByOperator.operator,
      ContainsOperator.operator,
      RemoveOperator.operator,
      AppendOperator.operator,
      ToOperator.operator
    )

  private val _unaryOps: Map[String, Seq[UnaryOperator]] =
    Map(
      AverageOperator.operator,
      FlattenOperator.operator,
      MaxOperator.operator,
      MinOperator.operator,
      SizeOfOperator.operator,
      SumOperator.operator,
      UnZipOperator.operator
    )

  override def unaryOperators(): Map[String, Seq[UnaryOperator]] = _unaryOps

  override def binaryOperators(): Map[String, Seq[BinaryOperator]] = _binaryOps

  /**
   * An unknown name gives an empty Seq rather than an error.
   */
  override def unaryOperators(name: String): Seq[UnaryOperator] = _unaryOps.getOrElse(name, Seq())

  override def binaryOperators(name: String): Seq[BinaryOperator] = _binaryOps.getOrElse(name, Seq())
}
