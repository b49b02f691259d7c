package com.garletia.weave.parser.annotation

/**
  * Marks a node that was written between parentheses.
  */
class EnclosedMarkAnnotation extends AstNodeAnnotation {
  override def name(): String = "enclosed"
}
