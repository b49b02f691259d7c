/*
 * Binds startsWith to its only implementation, which compares two strings.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.runtime.operator.BinaryOperator

object StartsWithOperator {
  val operator: (String, Seq[BinaryOperator]) = ("startsWith", Seq(StringStartsWithOperator))
}
