/*
 * Parboiled2 rules that read names, operator words and single-letter type parameters, each
 * clearing the shared string builder, appending every matched character, then pushing the text as
 * a String.
 */
package com.garletia.weave.grammar

import org.parboiled2._

trait Identifiers extends StringBuilding with WhiteSpaceHandling {
  this: Parser =>
  val OperatorChar = CharPredicate.Alpha ++ '+' ++ '-'

  def nameIdentifier = rule {
    // A name must start with a letter; digits may follow, so "x1" matches but "1x" fails.
    atomic(clearSB() ~ CharPredicate.Alpha ~ appendSB() ~ zeroOrMore(CharPredicate.AlphaNum ~ appendSB()) ~ push(sb.toString().trim))
  }

  def operatorName = rule {
    atomic(clearSB() ~ OperatorChar ~ appendSB() ~ zeroOrMore(OperatorChar ~ appendSB()) ~ push(sb.toString().trim))
  }

  def typeParameterName = rule {
    // Only one uppercase letter is consumed, so with input "TK" this rule pushes "T" and leaves
    // "K".
    atomic(clearSB() ~ CharPredicate.UpperAlpha ~ appendSB() ~ push(sb.toString().trim))
  }
}
