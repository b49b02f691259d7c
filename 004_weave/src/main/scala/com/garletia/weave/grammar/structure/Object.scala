/*
 * Parses objects: a braced list of elements separated by commaSep, or one key: value without
 * braces wrapped into an ObjectNode. An element is a key-value pair, a parenthesized pair guarded
 * by when, or an enclosed expression, tried in that order. Keys are static (an optional namespace,
 * a name or string, optional attributes) or dynamic (an expression in parentheses, optional
 * attributes).
 */
package com.garletia.weave.grammar.structure

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure._
import org.parboiled2._

/**
  * Objects: {key: value, (key: value) when condition, (expr): value, (expr), ...} and a single
  * key: value written without braces. Keys take a namespace prefix and attributes.
  */
trait Object extends Attributes {
  this: Parser =>

  val createObjectNode: (Seq[AstNode]) => ObjectNode = elements => ObjectNode(elements)
  val createKeyValuePairNode: (AstNode, AstNode) => KeyValuePairNode = (key, value) => KeyValuePairNode(key, value)
  val createConditionalKeyValuePairNode: (AstNode, AstNode, AstNode) => KeyValuePairNode = (key, value, cond) => KeyValuePairNode(key, value, Some(cond))
  val createKeyNode: (Option[NamespaceNode], AstNode, Option[AttributesNode]) => KeyNode = (ns, name, attrs) => KeyNode(name, ns, attrs)
  val createDynamicKeyNode: (AstNode, Option[AttributesNode]) => DynamicKeyNode = (name, attrs) => DynamicKeyNode(name, attrs)

  def multipleKeyValuePairObj: Rule1[ObjectNode] = rule {
    pushPosition ~ curlyBracketsStart ~ zeroOrMore(objectElement).separatedBy(commaSep) ~ curlyBracketsEnd ~> createObjectNode ~ injectPosition
  }

  def singleKeyValuePairObj: Rule1[ObjectNode] = rule {
    // The single pair becomes the object's only element.
    pushPosition ~ keyValuePair ~> ((kvp: AstNode) => ObjectNode(Seq(kvp))) ~ injectPosition
  }

  def objectElement: Rule1[AstNode] = rule {
    // Order matters: a pair is tried first, then the conditional pair, and a parenthesized
    // expression with no ':' after it falls through to enclosedExpr.
    keyValuePair | conditionalKeyValuePair | enclosedExpr
  }

  def keyValuePair: Rule1[KeyValuePairNode] = rule {
    // A static key is tried before a dynamic one.
    pushPosition ~ (key | dynamicKey) ~ ws ~ objFieldSep ~ expr ~> createKeyValuePairNode ~ injectPosition
  }

  def conditionalKeyValuePair: Rule1[KeyValuePairNode] = rule {
    pushPosition ~ parenStart ~ (key | dynamicKey) ~ ws ~ objFieldSep ~ expr ~ parenEnd ~ fws ~ whenKeyword ~ booleanOrExpr ~> createConditionalKeyValuePairNode ~ injectPosition
  }

  def key: Rule1[AstNode] = rule {
    // For example ns#name @(a: 1) gives a KeyNode with namespace, name and attributes.
    pushPosition ~ namespace ~ (nameString | string) ~ optional(ws ~ attributes) ~> createKeyNode ~ injectPosition
  }

  def dynamicKey: Rule1[AstNode] = rule {
    pushPosition ~ parenStart ~ expr ~ parenEnd ~ optional(ws ~ attributes) ~> createDynamicKeyNode ~ injectPosition
  }
}
