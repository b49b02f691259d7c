/*
 * Registers the collection operators with the engine as two tables keyed by operator name, one for
 * binary and one for unary operators. Each table is built from the (name, overloads) pairs that
 * the operator objects expose. Callers either take a whole table or look up the overloads for a
 * single name.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.module.OpModule

object CollectionsModule extends OpModule {

  /**
   * Map keeps only the last pair for a repeated key, so each name must appear just once here or
   * its earlier overloads are lost.
   */
  private val _binaryOps = Map(ZipOperator.operator,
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
                               ToOperator.operator)

  private val _unaryOps = Map(AverageOperator.operator,
                              FlattenOperator.operator,
                              MaxOperator.operator,
                              MinOperator.operator,
                              SizeOfOperator.operator,
                              SumOperator.operator,
                              UnZipOperator.operator)

  override def unaryOperators() = _unaryOps

  override def binaryOperators() = _binaryOps

  /**
   * An unknown name yields an empty Seq instead of failing; for example unaryOperators("zip") is
   * empty because zip is only registered as binary.
   */
  override def unaryOperators(name: String) = _unaryOps.getOrElse(name, Seq())

  override def binaryOperators(name: String) = _binaryOps.getOrElse(name, Seq())
}
