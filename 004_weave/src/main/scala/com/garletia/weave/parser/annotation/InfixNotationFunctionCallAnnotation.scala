/*
 * A node annotation with no fields whose name() returns the fixed label InfixNotation.
 */
package com.garletia.weave.parser.annotation

case class InfixNotationFunctionCallAnnotation() extends AstNodeAnnotation {
  override def name(): String = "InfixNotation"
}
