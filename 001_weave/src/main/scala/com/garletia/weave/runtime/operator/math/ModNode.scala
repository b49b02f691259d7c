/*
 * Binds the operator name "mod" to the numeric modulus implementation.
 */
package com.garletia.weave.runtime.operator.math

object ModNode {

  val operator = "mod" -> Seq(ModuleNumberOperator)

}
