/*
 * Declares a named extension supplying unary, binary and ternary op definitions looked up by
 * identifier.
 */
package com.garletia.weave.sdk

import com.garletia.weave.ts.OpDefinition

trait Extension {

  def binaryOpDefinitionsWith(identifier: String): Seq[OpDefinition]

  def ternaryOpDefinitionsWith(identifier: String): Seq[OpDefinition]

  def unaryOpDefinitionsWith(identifier: String): Seq[OpDefinition]

  def name: String
}
