/*
 * Parses a module: the module keyword, a name and bracketed elements, with only whitespace allowed
 * before end of input. Elements are nested modules or directives, and each module node gets its
 * position from the start position pushed before matching.
 */
package com.garletia.weave.grammar

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.parser.ast.module.ModuleNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.sdk.WeaveSdk
import org.parboiled2._

trait ModuleGrammar extends WhiteSpaceHandling
  with PositionTracking
  with StringBuilding
  with Tokens
  with Identifiers
  with Expressions
  with Schemas
  with Directives { this: Grammar =>

  /**
   * Builds the node from the name and elements the rule matched and attaches comment nodes to it
   * before returning it.
   */
  val createModule = (name : String, elements : Seq[AstNode]) => {
    val node = new ModuleNode(NameIdentifier(name), elements)
    assignCommentNodes(node)
    node
  }

  def module = rule { moduleDefinition ~ ws ~ EOI }

  // Once the module keyword is matched, a missing name is a hard error
  def moduleDefinition: Rule1[ModuleNode] = namedRule("module") { pushPosition ~ (ws ~ moduleKeyword ~!~ nameIdentifier ~ ws ~ curlyBracketsStart ~ moduleElements ~ curlyBracketsEnd ~> (createModule)) ~ injectPosition }

  def moduleElements = rule {
    // Once directiveStart matches, the cut makes an unrecognised directive a parse error instead
    // of ending the element list.
    zeroOrMore((moduleDefinition | directiveStart ~!~ (versionDirective | namespaceDirective | varDirective | typeDirective | functionDirective | importDirective) )).separatedBy(fws)
  }

  override def weaveSdk(): WeaveSdk = moduleManager
}
