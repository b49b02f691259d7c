/*
 * Combines the collections, string and math operator modules into one default operator source.
 * Each lookup asks every module in turn and merges their answers.
 */
package com.garletia.weave.runtime.module

import com.garletia.weave.runtime.operator.collections.CollectionsModule
import com.garletia.weave.runtime.operator.math.MathModule
import com.garletia.weave.runtime.operator.stringops.StringModule
import com.garletia.weave.runtime.operator.{BinaryOperator, UnaryOperator}

/**
  * Default operations implementations
  */
object OpModuleManager extends OpModule {

  val modules : Seq[OpModule] = Seq(CollectionsModule, StringModule, MathModule)

  /**
   * toMap keeps the last entry for a repeated name, so when two modules register the same name,
   * the later module's list replaces the earlier one's rather than joining it.
   */
  override def unaryOperators(): Map[String, Seq[UnaryOperator]] = modules.flatMap(_.unaryOperators()).toMap

  override def binaryOperators(): Map[String, Seq[BinaryOperator]] = modules.flatMap(_.binaryOperators()).toMap

  /**
   * The lists are concatenated in module order, so a name found in several modules returns all
   * their operators.
   */
  override def unaryOperators(name: String): Seq[UnaryOperator] = modules.flatMap(_.unaryOperators(name))

  override def binaryOperators(name: String): Seq[BinaryOperator] = modules.flatMap(_.binaryOperators(name))
}
