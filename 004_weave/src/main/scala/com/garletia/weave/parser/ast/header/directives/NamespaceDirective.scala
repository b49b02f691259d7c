/*
 * Node of the %namespace directive: binds a prefix name to a uri literal.
 */
package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.structure.UriNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

case class NamespaceDirective(prefix: NameIdentifier, uri: UriNode) extends DirectiveNode
