/*
 * Registers the array average implementation under the name avg.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.UnaryOperator

object AverageOperator {

  val operator: (String, Seq[UnaryOperator]) = "avg" ->
    Seq(
      ArrayAverageOperator
    )

}
