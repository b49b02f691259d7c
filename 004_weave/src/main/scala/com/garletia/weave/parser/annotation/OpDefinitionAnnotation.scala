package com.garletia.weave.parser.annotation

import com.garletia.weave.ts.OpDefinition

/**
 * Carries the operator definitions for the annotated node; a Seq, so possibly several.
 */
case class OpDefinitionAnnotation(definitions : Seq[OpDefinition]) extends AstNodeAnnotation {
  /**
    * Gets the name of the annotation that access this annotation in the node.
    */
  override def name(): String = AstNodeAnnotation.OperationDefinitionAnnotationID
}
