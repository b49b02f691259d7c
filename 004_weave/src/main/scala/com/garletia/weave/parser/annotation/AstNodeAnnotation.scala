package com.garletia.weave.parser.annotation

/**
  * Extra information attached to a node of the tree, found by its class.
  */
trait AstNodeAnnotation {
  def name(): String
}

object AstNodeAnnotation {
  val OperationDefinitionAnnotationID = "op-definition"
}
