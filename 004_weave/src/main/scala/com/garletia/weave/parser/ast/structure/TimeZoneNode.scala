/*
 * Holds literal text as a String, so nodes with identical strings are equal.
 */
package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.LiteralValueAstNode

case class TimeZoneNode(literalValue: String) extends LiteralValueAstNode
