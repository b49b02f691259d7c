/*
 * Registers the name pluck with its single object-and-function implementation.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator.BinaryOperator

object PluckOperator {

  val operator :(String, Seq[BinaryOperator])  = ("pluck", Seq(PluckObjectOperator))
}
