/*
 * Numeric literal node that marks the major part of a version. Its factories wrap an Int or a
 * numeric string in a spire Number.
 */
package com.garletia.weave.engine.ast.header.directives

import com.garletia.weave.engine.ast.literals.NumberNode
import spire.math.Number

class VersionMajorNode(v: Number) extends NumberNode(v)

object VersionMajorNode {

  def apply(i: Int) : VersionMajorNode = new VersionMajorNode(Number(i))

  def apply(s: String) : VersionMajorNode = new VersionMajorNode(Number(s))
}
