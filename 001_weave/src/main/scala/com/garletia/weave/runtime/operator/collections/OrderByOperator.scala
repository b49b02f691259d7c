/*
 * Registers the orderBy name with its array and object variants, array first.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.runtime.operator.BinaryOperator

object OrderByOperator {
  val operator: (String, Seq[BinaryOperator]) = "orderBy" -> Seq(ArrayOrderByOperator, ObjectOrderByOperator)
}
