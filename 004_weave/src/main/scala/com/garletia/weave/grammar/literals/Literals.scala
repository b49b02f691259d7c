/*
 * Parses literal values with parboiled2. Each rule pushes its start position, captures text, turns
 * it into a node with one of the create functions, and injectPosition locates that node from the
 * start to the cursor. Double-quoted strings are read as text parts and $(expr) interpolations,
 * and they collapse into one StringNode when no interpolation occurs. Text between pipes is
 * classified against the DateLiterals patterns, and the first pattern that matches the whole text
 * chooses the node.
 */
package com.garletia.weave.grammar.literals

import com.garletia.weave.grammar.Tokens
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.parser.annotation.QuotedStringAnnotation
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure._
import com.garletia.weave.parser.exception.InvalidDateLiteralException
import com.garletia.weave.parser.location.{ParserPosition, Position, WeaveLocation}
import org.parboiled2._

/**
  * Literal values: numbers, strings (with $(expr) interpolation in double quotes), booleans, null,
  * dates between pipes, regexes, ranges, traits and uris.
  */
trait Literals extends PositionTracking with Tokens with IntegerLiteral with BaseExpression {
  this: Parser =>

  /**
   * NameChar is used as a negative lookahead after numbers and keywords, so "12abc" or "trueValue"
   * is not taken as a literal.
   */
  private val NameStartChar = CharPredicate.Alpha ++ '_'
  private val NameChar = CharPredicate.AlphaNum ++ '_'

  val createStringNode: (String) => StringNode = value => StringNode(value)
  val createNumberNode: (String) => NumberNode = value => NumberNode(value)
  val createBooleanNode: (String) => BooleanNode = value => BooleanNode(value)
  val createRegexNode: (String) => RegexNode = value => RegexNode(value)
  val createUriNode: (String) => UriNode = value => UriNode(value)
  /**
   * The rule drops the colon it matched, so it is put back here: `:empty` gives
   * TraitNode(":empty").
   */
  val createTraitNode: (String) => TraitNode = value => TraitNode(":" + value)
  val createRangeNode: (String, String) => RangeNode = (start, end) => RangeNode(NumberNode(start), NumberNode(end))
  val createDynamicRangeNode: (AstNode, AstNode) => RangeNode = (start, end) => RangeNode(start, end)

  /**
    * Parts that are all text become one StringNode; otherwise the parts make a
    * StringInterpolationNode.
    */
  def createQuotedString(quote: String): (Seq[AstNode]) => AstNode = parts => {
    // Holds for an empty string too, giving StringNode(""); "a$(x)b" gives three parts and an
    // interpolation node.
    if (parts.forall(_.isInstanceOf[StringNode])) {
      StringNode(parts.map(_.asInstanceOf[StringNode].value).mkString).annotate(QuotedStringAnnotation(quote))
    } else {
      StringInterpolationNode(parts)
    }
  }

  val createDoubleQuotedString: (Seq[AstNode]) => AstNode = createQuotedString("\"")
  val createSingleQuotedString: (Seq[AstNode]) => AstNode = createQuotedString("'")

  def literal: Rule1[AstNode] = rule {
    number | string | anyDateLiteral | regexLiteral | trueLiteral | falseLiteral | nullLiteral | rangeLiteral
  }

  def number: Rule1[NumberNode] = namedRule("number") {
    // The fraction needs a digit after the dot, so "1.foo" reads as 1 and leaves ".foo"; "-1.5e+3"
    // is captured whole.
    pushPosition ~ capture(integer ~ optional('.' ~ oneOrMore(CharPredicate.Digit)) ~ optional(ignoreCase('e') ~ optional(anyOf("+-")) ~ oneOrMore(CharPredicate.Digit))) ~ !NameChar ~> createNumberNode ~ injectPosition
  }

  def trueLiteral: Rule1[BooleanNode] = rule {
    pushPosition ~ capture(trueKeyword) ~ !NameChar ~> createBooleanNode ~ injectPosition
  }

  def falseLiteral: Rule1[BooleanNode] = rule {
    pushPosition ~ capture(falseKeyword) ~ !NameChar ~> createBooleanNode ~ injectPosition
  }

  def nullLiteral: Rule1[NullNode] = rule {
    pushPosition ~ nullKeyword ~ !NameChar ~ push(NullNode()) ~ injectPosition
  }

  def string: Rule1[AstNode] = namedRule("string") {
    doubleQuotedString | singleQuotedString
  }

  def doubleQuotedString: Rule1[AstNode] = rule {
    // At each step an interpolation is tried before text.
    pushPosition ~ '"' ~ zeroOrMore(interpolation | stringPart('"')) ~ '"' ~> createDoubleQuotedString ~ injectPosition
  }

  def singleQuotedString: Rule1[AstNode] = rule {
    // No interpolation here, so "$(" stays literal text.
    pushPosition ~ '\'' ~ zeroOrMore(stringPart('\'')) ~ '\'' ~> createSingleQuotedString ~ injectPosition
  }

  def interpolation: Rule1[AstNode] = rule {
    "$(" ~ ws ~ expr ~ ws ~ ')'
  }

  /**
    * Text up to the closing quote or, in double quotes, an interpolation; escapes are resolved.
    */
  def stringPart(quote: Char): Rule1[AstNode] = rule {
    // Each character is taken unless it is the quote or, in double quotes only, the start of "$(";
    // a backslash consumes the next character too, so \" does not end the string.
    pushPosition ~ capture(oneOrMore(!quote ~ !(test(quote == '"') ~ "$(") ~ ('\\' ~ ANY | ANY))) ~> ((text: String) => StringNode(StringValueUtils.handleEscapeChars(text))) ~ injectPosition
  }

  /**
    * A key or property name written without quotes.
    */
  def nameString: Rule1[StringNode] = rule {
    pushPosition ~ capture(NameStartChar ~ zeroOrMore(NameChar)) ~> createStringNode ~ injectPosition
  }

  def regexLiteral: Rule1[RegexNode] = namedRule("regex") {
    // The body needs at least one character and may not hold an unescaped slash or a line break.
    pushPosition ~ regexStart ~ capture(oneOrMore('\\' ~ ANY | !anyOf("/\n\r") ~ ANY)) ~ regexEnd ~> createRegexNode ~ injectPosition
  }

  def rangeLiteral: Rule1[RangeNode] = rule {
    // Both ends must be integers; [1 .. 5] gives RangeNode(NumberNode("1"), NumberNode("5")).
    pushPosition ~ squareBracketOpen ~ capture(integer) ~ ws ~ ".." ~ ws ~ capture(integer) ~ squareBracketEnd ~> createRangeNode ~ injectPosition
  }

  /**
    * A trait such as :empty.
    */
  def traitLiteral: Rule1[TraitNode] = namedRule("trait") {
    pushPosition ~ ':' ~ capture(CharPredicate.Alpha ~ zeroOrMore(CharPredicate.AlphaNum)) ~> createTraitNode ~ injectPosition
  }

  def uri: Rule1[UriNode] = namedRule("uri") {
    // Everything up to the next whitespace character.
    pushPosition ~ capture(oneOrMore(!anyOf(" \t\f\r\n") ~ ANY)) ~> createUriNode ~ injectPosition
  }

  /**
    * A date, time, zone or period between pipes, such as |2017-01-31|, |10:15:00Z| or |P1D|.
    */
  def anyDateLiteral: Rule1[AstNode] = namedRule("date") {
    // The action receives the start position and the text and pushes the start back beneath the
    // node, so injectPosition finds both; trimming lets | 2017-01-31 | parse.
    pushPosition ~ '|' ~ capture(oneOrMore(!anyOf("|\n\r") ~ ANY)) ~ '|' ~> ((start: ParserPosition, text: String) => {
      start :: createDateNode(text.trim, start) :: shapeless.HNil
    }) ~ injectPosition
  }

  /**
   * A regex pattern with no groups matches only the whole text: "2017-01-31T10:15:00Z" gives
   * DateTime, "2017-01-31" gives LocalDate, "10:15" gives LocalTime and "P1D" gives Period.
   */
  def createDateNode(text: String, start: Position): AstNode = {
    text match {
      case DateLiterals.DateTime() => DateTimeNode(text)
      case DateLiterals.LocalDateTime() => LocalDateTimeNode(text)
      case DateLiterals.LocalDate() => LocalDateNode(text, Some(FromUnknownLocalDateFormat))
      case DateLiterals.OrdinalDate() => LocalDateNode(text, Some(FromOrdinalLocalDateFormat))
      case DateLiterals.WeekDate() => LocalDateNode(text, Some(FromWeekLocalDateFormat))
      case DateLiterals.Time() => TimeNode(text)
      case DateLiterals.LocalTime() => LocalTimeNode(text)
      case DateLiterals.TimeZone() => TimeZoneNode(text)
      case DateLiterals.Period() => PeriodNode(text)
      // The error spans from the opening pipe to the cursor, which is past the closing pipe.
      case _ => throw new InvalidDateLiteralException(new WeaveLocation(start, ParserPosition(cursor, input)), text)
    }
  }
}

/**
  * The shapes of the literals written between pipes.
  */
object DateLiterals {
  private val date = """\d{4}-\d{2}-\d{2}"""
  /**
   * The seconds and a fraction after a dot or a comma are optional.
   */
  private val time = """\d{2}:\d{2}(?::\d{2}(?:[.,]\d+)?)?"""
  /**
   * Z, or a sign followed by hours with optional minutes, with or without a colon.
   */
  private val offset = """(?:Z|[+-]\d{2}(?::?\d{2})?)"""
  /**
   * Needs at least one slash, as in Europe/Paris.
   */
  private val zoneId = """[A-Za-z][A-Za-z_]*(?:/[A-Za-z_+-][A-Za-z0-9_+-]*)+"""

  /**
   * After the time comes an offset with an optional [zone], a [zone] alone, or a zone after
   * optional whitespace.
   */
  val DateTime = s"""$date[T ]$time(?:$offset(?:\\[$zoneId\\])?|\\[$zoneId\\]|\\s*$zoneId)""".r
  val LocalDateTime = s"""$date[T ]$time""".r
  val LocalDate = date.r
  val OrdinalDate = """\d{4}-\d{3}""".r
  val WeekDate = """\d{4}-W\d{2}(?:-\d)?""".r
  val Time = s"""$time$offset""".r
  val LocalTime = time.r
  val TimeZone = s"""$offset|$zoneId|UTC|GMT""".r
  /**
   * Every part is optional, so "P" alone also matches; "-P3D" and "PT1.5S" match.
   */
  val Period = """-?P(?:\d+Y)?(?:\d+M)?(?:\d+W)?(?:\d+D)?(?:T(?:\d+H)?(?:\d+M)?(?:\d+(?:[.,]\d+)?S)?)?""".r
}
