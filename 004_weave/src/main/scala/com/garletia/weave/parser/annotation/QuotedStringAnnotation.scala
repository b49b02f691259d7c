package com.garletia.weave.parser.annotation

/**
  * The quote a string literal was written with.
  */
case class QuotedStringAnnotation(quoteChar: String) extends AstNodeAnnotation {
  override def name(): String = "quoted-string"
}
