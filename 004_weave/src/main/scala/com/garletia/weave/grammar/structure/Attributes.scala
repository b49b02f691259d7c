/*
 * Parses the @( ... ) attribute list of a key into an AttributesNode of NameValuePairNodes, where
 * a condition after when is kept as the pair's optional condition.
 */
package com.garletia.weave.grammar.structure

import com.garletia.weave.grammar.literals.BaseExpression
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure.{AttributesNode, NameNode, NameValuePairNode}
import org.parboiled2._

/**
  * @(name: value, (name: value) when condition, ...) after a key.
  */
trait Attributes extends Namespaces with BaseExpression {
  this: Parser =>

  val createAttributesNode: (Seq[AstNode]) => AttributesNode = attrs => AttributesNode(attrs)
  val createNameValuePairNode: (NameNode, AstNode) => NameValuePairNode = (name, value) => NameValuePairNode(name, value)
  val createConditionalNameValuePairNode: (NameNode, AstNode, AstNode) => NameValuePairNode = (name, value, cond) => NameValuePairNode(name, value, Some(cond))

  def attributes: Rule1[AttributesNode] = rule {
    pushPosition ~ attributesStart ~ zeroOrMore(attribute).separatedBy(commaSep) ~ attributesEnd ~> createAttributesNode ~ injectPosition
  }

  def attribute: Rule1[AstNode] = rule {
    // The parenthesized conditional form is tried before the plain pair.
    conditionalAttribute | nameValuePair
  }

  def nameValuePair: Rule1[NameValuePairNode] = rule {
    pushPosition ~ attributeName ~ ws ~ objFieldSep ~ expr ~> createNameValuePairNode ~ injectPosition
  }

  def conditionalAttribute: Rule1[NameValuePairNode] = rule {
    pushPosition ~ parenStart ~ attributeName ~ ws ~ objFieldSep ~ expr ~ parenEnd ~ fws ~ whenKeyword ~ booleanOrExpr ~> createConditionalNameValuePairNode ~ injectPosition
  }

  def attributeName: Rule1[NameNode] = rule {
    // A name is a bare name or a quoted string, optionally after a prefix#; createNameNode comes
    // from Namespaces.
    pushPosition ~ namespace ~ (nameString | string) ~> createNameNode ~ injectPosition
  }
}
