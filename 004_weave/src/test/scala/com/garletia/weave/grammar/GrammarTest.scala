/*
 * Tests the grammar directly, without the phase pipeline. Each case runs the root rule on a
 * script, then checks the tree, node locations, comments, string interpolation or the error text.
 */
package com.garletia.weave.grammar

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.directives.{OutputDirective, VersionDirective}
import com.garletia.weave.parser.ast.operators.BinaryOpNode
import com.garletia.weave.parser.ast.structure.{DocumentNode, KeyValuePairNode, LocalDateNode, ObjectNode, StringInterpolationNode, StringNode}
import com.garletia.weave.sdk.WeaveSdkImpl
import org.parboiled2.{ErrorFormatter, ParseError, Parser, ParserInput}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

class GrammarTest extends AnyFreeSpec with Matchers {

  /**
   * Gives Left with the grammar's formatted error, traces left out, or Right with the tree, so
   * tests can check either message text or nodes.
   */
  private def parse(script: String): Either[String, AstNode] = {
    val grammar = new Grammar(ParserInput(script), WeaveSdkImpl())
    grammar.root.run()(Parser.DeliveryScheme.Either).left.map((e: ParseError) => grammar.formatError(e, new ErrorFormatter(showTraces = false)))
  }

  "a mapping parses into its header and body, each node with its location" in {
    val document = parse("%dw 1.0\n%output application/json\n---\n{\n  // the total\n  total: 1 + 2,\n  day: |2017-01-31|\n}").right.get.asInstanceOf[DocumentNode]
    document.header.directives.head shouldBe a[VersionDirective]
    document.header.directives(1).asInstanceOf[OutputDirective].mime.mime shouldBe "application/json"
    val pairs = document.root.asInstanceOf[ObjectNode].elements.map(_.asInstanceOf[KeyValuePairNode])
    val sum = pairs.head.value.asInstanceOf[BinaryOpNode]
    sum.opId shouldBe AdditionOpId
    sum.location().startPosition.line shouldBe 6
    sum.location().startPosition.column shouldBe 10
    // The line comment above the pair is attached to it, without the "//" and the leading space.
    pairs.head.comments.map(_.literalValue) shouldBe Seq("the total")
    pairs(1).value shouldBe a[LocalDateNode]
  }

  "only a double-quoted string interpolates $(...); in single quotes it is text" in {
    // The single-quoted "$(5" has no closing parenthesis, so it would not parse if it were read as
    // an interpolation.
    val pairs = parse("%dw 1.0\n---\n{ a: 'cost $(5', b: \"x$(1)\" }").right.get.asInstanceOf[DocumentNode].root.asInstanceOf[ObjectNode].elements
    pairs.map(_.asInstanceOf[KeyValuePairNode].value) match {
      case Seq(StringNode(text, _), b) =>
        text shouldBe "cost $(5"
        b shouldBe a[StringInterpolationNode]
    }
  }

  "a missing value is reported at its line and column" in {
    parse("%dw 1.0\n---\n{ a: }").left.get should include("(line 3, column 6)")
  }

  "a literal between pipes that is no date nor time fails the parse" in {
    parse("%dw 1.0\n---\n|2017-99|").left.get should include("'2017-99' is not valid")
  }
}
