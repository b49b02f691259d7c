/*
 * Parses an extension source, made of a keyword, a name and braced operator directives, into one
 * positioned ExtensionNode.
 */
package com.garletia.weave.grammar

import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.parser.ast.extension.ExtensionNode
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.sdk.WeaveSdk
import org.parboiled2.{Parser, ParserInput, Rule1, StringBuilding}

class ExtensionGrammar(val input: ParserInput, sdk: WeaveSdk) extends Parser with WhiteSpaceHandling with PositionTracking with StringBuilding with Tokens with Identifiers with Expressions with Schemas with Directives with Operators {

  val createExtension: (String, Seq[AstNode]) => ExtensionNode = (name, elements) => {
    new ExtensionNode(name, elements)
  }

  def extension: Rule1[ExtensionNode] = rule {
    // EOI makes any trailing non-whitespace text fail the parse.
    extensionDefinition ~ ws ~ EOI
  }

  def extensionDefinition: Rule1[ExtensionNode] = namedRule("extension") {
    // The cut stops backtracking past the keyword; ~> pops the name and elements to build the
    // node.
    pushPosition ~ (ws ~ extensionKeyword ~!~ nameIdentifier) ~ ws ~ curlyBracketsStart ~ moduleElements ~ curlyBracketsEnd ~> createExtension ~ injectPosition
  }

  def moduleElements = rule {
    // Empty braces give an empty element sequence.
    zeroOrMore(operatorDirective).separatedBy(fws)
  }

  override def weaveSdk(): WeaveSdk = sdk
}
