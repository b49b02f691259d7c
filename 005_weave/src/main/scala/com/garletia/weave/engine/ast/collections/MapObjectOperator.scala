/*
 * Registers MapObjectObjectOperator under the operator name mapObject.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object MapObjectOperator {
  val operator: (String, Seq[BinaryOperator]) = ("mapObject", Seq(MapObjectObjectOperator))
}
