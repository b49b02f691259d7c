/*
 * Pairs the name zip with its one overload, ArrayZipArrayOperator.
 */
package com.garletia.weave.engine.ast.collections

object ZipOperator {
  val operator = ("zip", Seq(ArrayZipArrayOperator))
}
