/*
 * Binds the name orderBy to its array and object variants.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.BinaryOperator

object OrderByOperator {
  val operator:(String, Seq[BinaryOperator]) = ("orderBy", Seq(ArrayOrderByOperator, ObjectOrderByOperator))
}
