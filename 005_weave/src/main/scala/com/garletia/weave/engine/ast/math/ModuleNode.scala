/*
 * Registers the "mod" name with its single number-remainder implementation.
 */
package com.garletia.weave.engine.ast.math

object ModuleNode {

  val operator = "mod" -> Seq(ModuleNumberOperator)
}
