/*
 * Literal nodes that keep their source text unparsed as literalValue, one case class per kind:
 * number, boolean, regex, uri, date-time, period and date.
 */
package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.LiteralValueAstNode

case class NumberNode(literalValue: String) extends LiteralValueAstNode

case class BooleanNode(literalValue: String) extends LiteralValueAstNode

case class RegexNode(literalValue: String) extends LiteralValueAstNode

case class UriNode(literalValue: String) extends LiteralValueAstNode

case class DateTimeNode(literalValue: String) extends LiteralValueAstNode

case class PeriodNode(literalValue: String) extends LiteralValueAstNode

/**
  * A date; format says how it was written: 2017-01-31, ordinal 2017-031 or week 2017-W05-2.
  */
case class LocalDateNode(literalValue: String, format: Option[LocalDateFormat] = None) extends LiteralValueAstNode

/**
 * A sealed trait, so matches over the date forms are checked for completeness.
 */
sealed trait LocalDateFormat

object FromUnknownLocalDateFormat extends LocalDateFormat

object FromOrdinalLocalDateFormat extends LocalDateFormat

object FromWeekLocalDateFormat extends LocalDateFormat
