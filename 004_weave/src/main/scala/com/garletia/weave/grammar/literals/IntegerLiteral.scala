package com.garletia.weave.grammar.literals

import org.parboiled2.{CharPredicate, Parser, Rule0}

trait IntegerLiteral {
  this: Parser =>

  /**
    * An optional minus followed by digits, such as 12 or -3.
    */
  def integer: Rule0 = rule {
    optional('-') ~ oneOrMore(CharPredicate.Digit)
  }
}
