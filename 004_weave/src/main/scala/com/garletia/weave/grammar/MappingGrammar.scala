package com.garletia.weave.grammar

import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.HeaderNode
import com.garletia.weave.parser.ast.header.directives.DirectiveNode
import com.garletia.weave.parser.ast.structure.DocumentNode
import com.garletia.weave.parser.location.{ParserPosition, WeaveLocation}
import com.garletia.weave.sdk.WeaveSdk
import org.parboiled2._
import shapeless.{::, HNil}

/**
  * This trait defines how to generate the ast for a mapping
  *
  * A mapping has two element to take care:
  * 1. The head: which consist of a header and some separation lines
  * 2. A body: which is an expression
  *
  * Comments may appear before the directives and around the body.
  */
trait MappingGrammar extends WhiteSpaceHandling
  with PositionTracking
  with Tokens
  with Directives
  with Expressions
  with Variables
  with Schemas {
  this: Grammar =>
  /**
    * A whole document: a header followed by the body expression
    */
  def document: Rule1[DocumentNode] = rule {
    pushPosition ~ header ~ ws ~ content ~ ws ~ EOI ~> createDocumentNode ~ injectPosition
  }

  val createDocumentNode = (header: HeaderNode, root: AstNode) => {
    val documentNode = DocumentNode(header, root)
    // Runs only after the whole tree is built.
    assignCommentNodes(documentNode)
    documentNode
  }

  def content = rule {
    ws ~ optional(comments ~ eol) ~ ws ~ expr ~ comments
  }

  def header: Rule1[HeaderNode] = rule {
    // fullHeader is tried first, and noHeader always succeeds with an empty header. The cuts in
    // fullHeader stop the fallback once directives have matched.
    fullHeader | noHeader
  }

  def noHeader: Rule1[HeaderNode] = rule {
    push(HeaderNode())
  }

  def fullHeader = rule {
    pushPosition ~ ws ~ optional(comments ~ eol) ~ (directives ~!~ eol ~!~ ws ~ pushPosition ~ headerSeparator ~ wsnoeol ~!~ eol) ~> createHeaderNode ~ injectPosition2
  }

  /**
    * Sets the location of the node (or of the node wrapped in a Some) from the
    * start and end positions found below it on the value stack.
    */
  def injectPosition2[A]: Rule[ParserPosition :: ParserPosition :: Any :: HNil, A :: HNil] = rule {
    run(locateTopNode2())
  }.asInstanceOf[Rule[ParserPosition :: ParserPosition :: Any :: HNil, A :: HNil]]

  private def locateTopNode2(): Unit = {
      val node = valueStack.pop()
      val endPos = valueStack.pop().asInstanceOf[ParserPosition]
      val startPos = valueStack.pop().asInstanceOf[ParserPosition]
      // The node must be a WeaveLocationCapable or a Some of one.
      locate(node, new WeaveLocation(startPos, endPos))
      valueStack.push(node)
  }

  val createHeaderNode = (directives: Seq[DirectiveNode], position: ParserPosition) => {
    val node = HeaderNode(directives)
    // Pushes the separator's start position under the node, so injectPosition2 ends the header's
    // location where the separator begins rather than after it.
    position :: node :: HNil
  }

  override def weaveSdk(): WeaveSdk = moduleManager
}
