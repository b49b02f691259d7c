/*
 * Pairs the symbol -- with its object and array variants, object first.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator.BinaryOperator

object RemoveOperator {
  val operator : (String, Seq[BinaryOperator]) = ("--", Seq(ObjectRemoveOperator, ArrayRemoveOperator))
}
