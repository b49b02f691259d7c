/*
 * Pairs the name "map" with its single implementation, the array mapping operator.
 */
package com.garletia.weave.engine.ast.collections

object MapOperator {

  val operator = ("map", Seq(ArrayMapOperator))

}
