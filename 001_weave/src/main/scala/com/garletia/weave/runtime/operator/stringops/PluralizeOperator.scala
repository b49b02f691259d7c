/*
 * Pairs the operator name "pluralize" with its only overload, the string version.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.UnaryOperator

object PluralizeOperator {

  val operator: (String, Seq[UnaryOperator]) = ("pluralize", Seq(StringPluralizeOperator))

}
