// A plain stand-in for the ESB host's expression validation messages, not the real thing: only the
// members the expression language (012) and its host example call.
package org.mule.runtime.api.el.validation

sealed abstract class Severity(name: String) {
  override def toString: String = name
}

object Severity {
  case object ERROR extends Severity("ERROR")

  case object WARNING extends Severity("WARNING")
}

class Position(val line: Int, val column: Int, offset: Int) {
  override def toString: String = s"$line:$column"
}

class Location(val start: Position, val end: Position) {
  override def toString: String = s"$start-$end"
}

class ValidationMessage(val severity: Severity, val message: String, val location: Location)
