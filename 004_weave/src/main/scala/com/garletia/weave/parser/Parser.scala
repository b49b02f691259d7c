/*
 * Parses source text into a DocumentNode by running the Grammar's document rule over a
 * bounds-tolerant input. Any failure becomes a SyntaxErrorException that spans the error's
 * position to its principal position. The companion builds a Parser from a stream, Source, file or
 * string by first reading it whole into a string.
 */
package com.garletia.weave.parser

import java.io.{File, InputStream}

import com.garletia.weave.grammar.{Grammar, OperatorManager}
import com.garletia.weave.parser.ast.capabilities.location.WeaveLocation
import com.garletia.weave.parser.ast.structure.DocumentNode
import org.parboiled2._

import scala.io.Source

/**
  * Parser that generates a DocumentNode AST from the given input
  */
class Parser(val input: String, val maybeIdentifierValidation: Option[OperatorManager] = None) {

  /**
    * Input that yields EOI past the end of the string and clamps slice ends to its length
    */
  class SafeStringBasedParserInput(string: String) extends ParserInput.DefaultParserInput {
    /**
     * Reading past the end returns EOI instead of throwing, so rules that look ahead at the end of
     * the text see end-of-input.
     */
    override def charAt(ix: Int): Char = if (ix >= string.length) EOI else string.charAt(ix)

    def length: Int = string.length

    /**
     * The end is clamped by safeIndex, so a range running past the input returns its tail; e.g.
     * with length 5, sliceString(3, 9) gives substring(3, 5).
     */
    override def sliceString(start: Int, end: Int): String = string.substring(start, safeIndex(end))

    def sliceCharArray(start: Int, end: Int): Array[Char] = {
      val chars = new Array[Char](end - start)
      string.getChars(start, end, chars, 0)
      chars
    }

    def safeIndex(ix: Int): Int = if (ix > string.length) string.length else ix
  }

  def parse: DocumentNode = {
    val parserInput = new SafeStringBasedParserInput(input)
    val parser = new Grammar(parserInput, maybeIdentifierValidation)
    // Either delivery makes a failed run come back as Left(ParseError) rather than throwing.
    parser.__run(parser.document)(org.parboiled2.Parser.DeliveryScheme.Either) match {
      case Right(x) => x
      case Left(y) =>
        val fails = y.traces.filter(_.terminal.isInstanceOf[RuleTrace.Fail])
        val start = ParserPosition(y.position, parserInput)
        val end = ParserPosition(y.principalPosition, parserInput)
        // An expected-text hint is passed only when exactly one trace ends in a Fail terminal;
        // zero or several give None.
        throw new SyntaxErrorException(new WeaveLocation(start, end), y, parserInput, if (fails.size == 1) Some(fails(0).terminal.asInstanceOf[RuleTrace.Fail].expected) else None)
    }
  }
}

object Parser {
  implicit def apply(input: InputStream, maybeIdentifierValidation: Option[OperatorManager]): Parser =
    new Parser(Source.fromInputStream(input).mkString, maybeIdentifierValidation)

  implicit def apply(input: Source, maybeIdentifierValidation: Option[OperatorManager]): Parser = new Parser(input.mkString, maybeIdentifierValidation)

  implicit def apply(input: File, maybeIdentifierValidation: Option[OperatorManager]): Parser =
  {
    val source = Source.fromFile(input)
    try new Parser(source.mkString, maybeIdentifierValidation) finally source.close()
  }

  implicit def apply(input: String, maybeIdentifierValidation: Option[OperatorManager]): Parser = new Parser(input, maybeIdentifierValidation)

}
