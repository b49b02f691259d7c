/*
 * Holds a mapping's header directives; a header built without arguments has none.
 */
package com.garletia.weave.parser.ast.header

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.directives.DirectiveNode

case class HeaderNode(directives: Seq[DirectiveNode] = Seq()) extends AstNode
