package com.garletia.weave.parser

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.phase.{ParsingContext, ParsingResult, PhaseResult}
import com.garletia.weave.sdk.WeaveResource

/**
  * Parses a resource holding either a mapping or a module: the tree is a DocumentNode or a
  * ModuleNode.
  */
class DocumentParser {

  def parse(resource: WeaveResource, parsingContext: ParsingContext): PhaseResult[ParsingResult[AstNode]] = {
    CombinedParser.parse(CombinedParser.parsingPhase(), resource, parsingContext)
  }
}

object DocumentParser {

  def apply(): DocumentParser = new DocumentParser()
}
