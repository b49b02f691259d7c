/*
 * Registers the name mapObject with its single object-and-function implementation.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator.BinaryOperator

object MapObjectOperator {
  val operator : (String, Seq[BinaryOperator]) = ("mapObject", Seq(MapObjectObjectOperator))
}
