/*
 * Holds a header's major and minor version numbers as a pair. Factories build it from defaults,
 * from numeric strings or from existing nodes.
 */
package com.garletia.weave.engine.ast.header.directives

class VersionDirectiveNode(val major: VersionMajorNode, val minor: VersionMinorNode) extends DirectiveNode with Product2[VersionMajorNode, VersionMinorNode] {

  override def _1: VersionMajorNode = major

  override def _2: VersionMinorNode = minor
}

object VersionDirectiveNode {

  /**
   * With no arguments the version is 0.1.
   */
  def apply() : VersionDirectiveNode = new VersionDirectiveNode(VersionMajorNode(0), VersionMinorNode(1))

  /**
   * String.toInt throws NumberFormatException when either part is not an integer, so "1" and "x"
   * fails.
   */
  def apply(major : String, minor : String): VersionDirectiveNode = new VersionDirectiveNode(VersionMajorNode(major.toInt), VersionMinorNode(minor.toInt))

  def apply(major: VersionMajorNode, minor: VersionMinorNode): VersionDirectiveNode = new VersionDirectiveNode(major, minor)
}
