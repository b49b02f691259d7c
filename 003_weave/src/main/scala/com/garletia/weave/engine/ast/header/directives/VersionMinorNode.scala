/*
 * Numeric literal node that marks the minor part of a version. Its factories wrap an Int or a
 * numeric string in a spire Number.
 */
package com.garletia.weave.engine.ast.header.directives

import com.garletia.weave.engine.ast.literals.NumberNode
import spire.math.Number

class VersionMinorNode(v: Number) extends NumberNode(v)

object VersionMinorNode {

  def apply(i: Int) : VersionMinorNode = new VersionMinorNode(Number(i))

  def apply(s: String) : VersionMinorNode = new VersionMinorNode(Number(s))
}
