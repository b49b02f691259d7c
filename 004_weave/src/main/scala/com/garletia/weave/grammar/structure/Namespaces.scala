/*
 * Parses the %namespace directive into a NamespaceDirective of prefix and uri, and the optional
 * prefix# that places a name in a namespace.
 */
package com.garletia.weave.grammar.structure

import com.garletia.weave.grammar.Identifiers
import com.garletia.weave.grammar.literals.Literals
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.directives.NamespaceDirective
import com.garletia.weave.parser.ast.structure.{NameNode, NamespaceNode, UriNode}
import com.garletia.weave.parser.ast.variables.NameIdentifier
import org.parboiled2._

/**
  * %namespace prefix uri, and the prefix# that puts a name in a namespace.
  */
trait Namespaces extends Literals with Identifiers {
  this: Parser =>

  val createNamespaceDirective: (NameIdentifier, UriNode) => NamespaceDirective = (prefix, uri) => NamespaceDirective(prefix, uri)
  val createNamespaceNode: (String) => NamespaceNode = prefix => NamespaceNode(NameIdentifier(prefix))
  val createPrefixNode: (String) => NameIdentifier = prefix => NameIdentifier(prefix)
  val createNameNode: (Option[NamespaceNode], AstNode) => NameNode = (ns, name) => NameNode(name, ns)

  def namespaceDirective: Rule1[NamespaceDirective] = namedRule("%namespace") {
    // ~!~ is the parboiled2 cut: once the directive name matches, the rule cannot backtrack, so a
    // bad prefix or uri is reported here instead of another alternative being tried.
    pushPosition ~ (namespaceDirectiveName ~!~ fws ~ prefix ~ fws ~ uri) ~> createNamespaceDirective ~ injectPosition
  }

  def prefix: Rule1[NameIdentifier] = rule {
    pushPosition ~ nameIdentifier ~> createPrefixNode ~ injectPosition
  }

  /**
    * The prefix of prefix#name, if written.
    */
  def namespace: Rule1[Option[NamespaceNode]] = rule {
    // The '#' is required, so a name without one backtracks to None and is left for the caller to
    // read.
    optional(pushPosition ~ nameIdentifier ~ '#' ~> createNamespaceNode ~ injectPosition)
  }
}
