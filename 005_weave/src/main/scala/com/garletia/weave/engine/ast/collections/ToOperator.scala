/*
 * Registers ToRangeOperator under the operator name to.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object ToOperator {
  val operator: (String, Seq[BinaryOperator]) = ("to", Seq(ToRangeOperator))
}
