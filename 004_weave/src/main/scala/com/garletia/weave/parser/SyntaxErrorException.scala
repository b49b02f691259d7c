/*
 * Holds a syntax error together with its location. Its message is the supplied text when present;
 * otherwise it is parboiled2's formatted error, showing the position but not the source line.
 */
package com.garletia.weave.parser

import com.garletia.weave.parser.exception.{LocatableException}
import com.garletia.weave.parser.location.Location
import org.parboiled2.{ErrorFormatter, ParseError, ParserInput}

case class SyntaxErrorException(errorLocation: Location, error: ParseError, input: ParserInput, msg: Option[String]) extends Exception with LocatableException {

  override def location(): Location = errorLocation

  val formatter = new ErrorFormatter(showLine = false, showPosition = true)

  override def toString(): String = msg.getOrElse(formatter.format(error, input))

  override def getMessage(): String = toString()
}
