/*
 * Parses a brace-delimited schema holding one or more comma-separated properties, each a keyword
 * (class, locale, format or unit), whitespace and a field separator followed by an expression.
 * Each property becomes its own node type, and they are collected into a SchemaNode. Every rule
 * pushes its start position before matching and injects it once the node is built.
 */
package com.garletia.weave.grammar

import com.garletia.weave.grammar.literals.{BaseExpression, Literals}
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.grammar.structure.Attributes
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure.schema._
import org.parboiled2._

trait Schemas extends PositionTracking with Tokens with Functions with Literals with Attributes with BaseExpression {
  // The self-type means these rules only work when mixed into a parboiled2 Parser.
  this: Parser =>
  val createLocaleNode: (AstNode) => LocaleNode = clazz => LocaleNode(clazz)
  val createClassNode: (AstNode) => ClassNode = clazz => ClassNode(clazz)
  val createFormatNode: (AstNode) => FormatNode = f => FormatNode(f)
  val createUnitNode: (AstNode) => UnitNode = f => UnitNode(f)
  val createSchemaNode: (Seq[SchemaPropertyNode]) => SchemaNode = members => SchemaNode(members)

  def schema: Rule1[SchemaNode] = rule {
    // The cuts after the opening brace stop backtracking, so a malformed property list fails here
    // instead of retrying other alternatives. An empty pair of braces also fails, because of
    // oneOrMore.
    pushPosition ~ curlyBracketsStart ~!~ oneOrMore(clazz | locale | format | unit).separatedBy(commaSep) ~!~ curlyBracketsEnd ~> createSchemaNode ~ injectPosition
  }

  def clazz: Rule1[SchemaPropertyNode] = rule {
    pushPosition ~ ("class" ~ ws ~ objFieldSep ~ expr) ~> createClassNode ~ injectPosition
  }

  def format: Rule1[SchemaPropertyNode] = rule {
    pushPosition ~ ("format" ~ ws ~ objFieldSep ~ expr) ~> createFormatNode ~ injectPosition
  }

  def locale: Rule1[SchemaPropertyNode] = rule {
    pushPosition ~ ("locale" ~ ws ~ objFieldSep ~ expr) ~> createLocaleNode ~ injectPosition
  }

  def unit: Rule1[SchemaPropertyNode] = rule {
    pushPosition ~ ("unit" ~ ws ~ objFieldSep ~ expr) ~> createUnitNode ~ injectPosition
  }
}
