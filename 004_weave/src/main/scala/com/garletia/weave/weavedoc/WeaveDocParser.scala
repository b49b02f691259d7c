package com.garletia.weave.weavedoc

import com.garletia.weave.parser.MessageCollector
import com.garletia.weave.parser.ast.{AstNode, LiteralValueAstNode}

/**
  * A doc comment; description is its text before the first section heading.
  */
case class WeaveDocNode(description: Option[DescriptionNode]) extends AstNode

case class DescriptionNode(literalValue: String) extends LiteralValueAstNode

object WeaveDocParser {

  /**
    * Sections start at a line whose first character is "=" (such as "=== Parameters").
    */
  def parseAst(doc: String, messageCollector: MessageCollector): Option[WeaveDocNode] = {
    val description = doc.split("\n").takeWhile(!_.trim.startsWith("=")).mkString("\n").trim
    Some(WeaveDocNode(Some(description).filter(_.nonEmpty).map(DescriptionNode)))
  }
}
