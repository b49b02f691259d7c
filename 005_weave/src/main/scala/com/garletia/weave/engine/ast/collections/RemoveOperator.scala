/*
 * Pairs the "--" symbol with its object and array implementations, in that order.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object RemoveOperator {
  val operator: (String, Seq[BinaryOperator]) = "--" -> Seq(ObjectRemoveOperator, ArrayRemoveOperator)
}
