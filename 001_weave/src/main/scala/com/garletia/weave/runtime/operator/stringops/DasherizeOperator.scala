/*
 * Pairs the name "dasherize" with its one string overload.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.UnaryOperator

object DasherizeOperator {
  val operator : (String, Seq[UnaryOperator]) = ("dasherize", Seq(StringDasherizeOperator))
}
