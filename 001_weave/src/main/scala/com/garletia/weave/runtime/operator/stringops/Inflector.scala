/*
 * Turns English words between singular and plural and between naming styles, and writes ordinal
 * numbers. Pluralize and singularize share one routine. It leaves uncountable words alone, then
 * checks the irregular pairs, then applies the first regex rule that matches. The naming
 * conversions chain through underscore: dasherize and titleize both start from its lowercase
 * underscored form. The two small classes at the end only forward to these functions.
 */
package com.garletia.weave.runtime.operator.stringops

import scala.util.matching.Regex

/**
 * English word forms in the manner of the Rails inflector: plural and singular nouns, camel case,
 * underscores, dashes, titles and ordinal numbers.
 */
object Inflector {

  /**
   * Compared in lowercase, so "Money" and "money" are both returned unchanged by either direction.
   */
  private val uncountables = Set("equipment", "information", "rice", "money", "species", "series", "fish", "sheep", "jeans", "police")

  /**
   * Used as given for pluralizing and swapped for singularizing, so each pair serves both
   * directions.
   */
  private val irregulars = Seq("person" -> "people", "man" -> "men", "child" -> "children", "sex" -> "sexes", "move" -> "moves", "ox" -> "oxen", "quiz" -> "quizzes")

  /**
   * Rules are tried in order; the first whose pattern is found wins.
   */
  private val plurals: Seq[(Regex, String)] = Seq(
    "(?i)(quiz)$" -> "$1zes", "(?i)^(oxen)$" -> "$1", "(?i)^(ox)$" -> "$1en", "(?i)(matr|vert|ind)(?:ix|ex)$" -> "$1ices",
    "(?i)(x|ch|ss|sh)$" -> "$1es", "(?i)([^aeiouy]|qu)y$" -> "$1ies", "(?i)(hive)$" -> "$1s", "(?i)(?:([^f])fe|([lr])f)$" -> "$1$2ves",
    "(?i)sis$" -> "ses", "(?i)([ti])a$" -> "$1a", "(?i)([ti])um$" -> "$1a", "(?i)(buffal|tomat)o$" -> "$1oes", "(?i)(bu)s$" -> "$1ses",
    "(?i)(alias|status)$" -> "$1es", "(?i)(octop|vir)i$" -> "$1i", "(?i)(octop|vir)us$" -> "$1i", "(?i)^(ax|test)is$" -> "$1es",
    "(?i)s$" -> "s", "$" -> "s"
  ).map(r => (r._1.r, r._2))

  /**
   * Checked top to bottom like the plural rules, so the specific endings must stay ahead of the
   * catch-all "s$" at the end.
   */
  private val singulars: Seq[(Regex, String)] = Seq(
    "(?i)(database)s$" -> "$1", "(?i)(quiz)zes$" -> "$1", "(?i)(matr)ices$" -> "$1ix", "(?i)(vert|ind)ices$" -> "$1ex",
    "(?i)^(ox)en" -> "$1", "(?i)(alias|status)(es)?$" -> "$1", "(?i)(octop|vir)(us|i)$" -> "$1us", "(?i)^(a)x[ie]s$" -> "$1xis",
    "(?i)(cris|test)(is|es)$" -> "$1is", "(?i)(shoe)s$" -> "$1", "(?i)(o)es$" -> "$1", "(?i)(bus)(es)?$" -> "$1",
    "(?i)^(m|l)ice$" -> "$1ouse", "(?i)(x|ch|ss|sh)es$" -> "$1", "(?i)(m)ovies$" -> "$1ovie", "(?i)(s)eries$" -> "$1eries",
    "(?i)([^aeiouy]|qu)ies$" -> "$1y", "(?i)([lr])ves$" -> "$1f", "(?i)(tive)s$" -> "$1", "(?i)(hive)s$" -> "$1",
    "(?i)([^f])ves$" -> "$1fe", "(?i)(^analy)(sis|ses)$" -> "$1sis", "(?i)([ti])a$" -> "$1um", "(?i)(n)ews$" -> "$1ews",
    "(?i)(ss)$" -> "$1", "(?i)s$" -> ""
  ).map(r => (r._1.r, r._2))

  /**
   * An empty word or an uncountable one is returned as is. An irregular match keeps the input's
   * first character and takes the rest from the table, so "Person" gives "People". Otherwise the
   * first rule whose pattern occurs is applied once, so "box" reaches the "(x|ch|ss|sh)$" rule and
   * gives "boxes".
   */
  private def inflect(word: String, rules: Seq[(Regex, String)], irregular: Seq[(String, String)]): String = {
    if (word.isEmpty || uncountables.contains(word.toLowerCase)) {
      word
    } else {
      irregular.find(_._1.equalsIgnoreCase(word)) match {
        case Some((_, to)) => word.head + to.tail
        case None =>
          rules.find(_._1.findFirstIn(word).isDefined) match {
            case Some((pattern, replacement)) => pattern.replaceFirstIn(word, replacement)
            case None => word
          }
      }
    }
  }

  def pluralize(word: String): String = inflect(word, plurals, irregulars)

  def singularize(word: String): String = inflect(word, singulars, irregulars.map(_.swap))

  /**
   * "customer_first_name" gives "customerFirstName".
   */
  def camelize(word: String): String = {
    // Each run of underscores, dashes or whitespace is removed and the character after it is
    // uppercased; the start-of-string branch also uppercases the first character, which the next
    // line lowercases again.
    val upper = "(?:^|[_\\-\\s]+)(.)".r.replaceAllIn(word, m => Regex.quoteReplacement(m.group(1).toUpperCase))
    if (upper.isEmpty) upper else upper.head.toLower + upper.tail
  }

  /**
   * "customerFirstName" gives "customer_first_name".
   */
  def underscore(word: String): String =
    "([a-z\\d])([A-Z])".r.replaceAllIn("([A-Z]+)([A-Z][a-z])".r.replaceAllIn(word, "$1_$2"), "$1_$2").replace('-', '_').replaceAll("\\s+", "_").toLowerCase

  /**
   * "customer_first name" gives "customer-first-name".
   */
  def dasherize(word: String): String = underscore(word).replace('_', '-')

  /**
   * "customer_first name" gives "Customer First Name".
   */
  def titleize(word: String): String =
    // Empty pieces from doubled or leading underscores are filtered out, so there are never empty
    // words or double spaces in the title.
    underscore(word).split('_').filter(_.nonEmpty).map(w => w.head.toUpper + w.tail).mkString(" ")

  /**
   * 1 gives "1st", 12 gives "12th", 23 gives "23rd".
   */
  def ordinalize(number: Int): String = {
    // Uses the absolute value, so -1 gives "-1st"; 111 to 113 modulo 100 take "th", so 112 gives
    // "112th" while 122 gives "122nd".
    val suffix = if ((11 to 13).contains(Math.abs(number) % 100)) "th" else Math.abs(number) % 10 match {
      case 1 => "st"
      case 2 => "nd"
      case 3 => "rd"
      case _ => "th"
    }
    number + suffix
  }
}

/**
 * Method-style access to the Inflector functions for a single word; every call recomputes from the
 * stored word.
 */
class InflectorString(word: String) {
  def pluralize: String = Inflector.pluralize(word)
  def singularize: String = Inflector.singularize(word)
  def camelize: String = Inflector.camelize(word)
  def underscore: String = Inflector.underscore(word)
  def dasherize: String = Inflector.dasherize(word)
  def titleize: String = Inflector.titleize(word)
}

class InflectorInt(number: Int) {
  def ordinalize: String = Inflector.ordinalize(number)
}
