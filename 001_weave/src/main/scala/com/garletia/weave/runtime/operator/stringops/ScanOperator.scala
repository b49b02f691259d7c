/*
 * Pairs the operator name "scan" with its only overload, the string-by-regex version.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.BinaryOperator

object ScanOperator {

  val operator: (String, Seq[BinaryOperator]) = ("scan", Seq(StringScanOperator))

}
