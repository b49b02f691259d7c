/*
 * A node annotation with no fields whose name() returns the fixed label injected-node.
 */
package com.garletia.weave.parser.annotation

case class InjectedNodeAnnotation() extends AstNodeAnnotation {
  override def name(): String = "injected-node"
}
