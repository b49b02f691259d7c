/*
 * An object literal node holding its member expressions in source order.
 */
package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.AstNode

case class ObjectNode(elements: Seq[AstNode]) extends AstNode
