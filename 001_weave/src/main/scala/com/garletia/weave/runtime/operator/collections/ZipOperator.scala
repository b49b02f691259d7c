/*
 * Registers "zip" with ArrayZipArrayOperator as its only candidate.
 */
package com.garletia.weave.runtime.operator.collections

object ZipOperator {

  val operator = "zip" -> Seq(ArrayZipArrayOperator)
}
