/*
 * Base class giving AST nodes mutable start and end source positions, each optional.
 */
package com.garletia.weave.parser.ast

import com.garletia.weave.parser.ast.capabilities.location.Position

abstract class BaseAstNode extends AstNode {
  var startPosition: Option[Position] = _
  var endPosition: Option[Position] = _
}
