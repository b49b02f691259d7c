/*
 * Reports each namespace directive whose prefix an earlier directive of the same tree already
 * declared, at the later directive's location, and returns the tree unchanged.
 */
package com.garletia.weave.parser.phase

import com.garletia.weave.parser.DuplicatedNamespaceMessage
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.directives.NamespaceDirective

import scala.collection.mutable

/**
  * A namespace prefix may be declared once: each later declaration of it is an error.
  */
class NameSpaceValidator extends AstNodeTransformer {

  override def transform(astNode: AstNode, context: ParsingContext): AstNode = {
    // A fresh set per call keeps prefixes of one tree from counting against another.
    val prefixes = mutable.HashSet[String]()
    AstNodeTransformer.directivesOf(astNode).foreach {
      case namespace: NamespaceDirective =>
        if (!prefixes.add(namespace.prefix.name)) {
          context.messageCollector.addErrorMessage(DuplicatedNamespaceMessage(namespace.prefix.name), namespace.location())
        }
      case _ =>
    }
    astNode
  }
}
