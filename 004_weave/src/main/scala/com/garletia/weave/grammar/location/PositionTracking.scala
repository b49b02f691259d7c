package com.garletia.weave.grammar.location

import com.garletia.weave.parser.ast.WeaveLocationCapable
import com.garletia.weave.parser.location.{ParserPosition, Position, WeaveLocation}
import org.parboiled2._
import shapeless.{::, HNil}

/**
  * Gives the nodes a rule builds their location: pushPosition marks where the node starts and
  * injectPosition, once the node is on the stack above that mark, sets its location from the mark
  * to the current cursor.
  */
trait PositionTracking {
  this: Parser =>

  def pushPosition: Rule1[ParserPosition] = rule {
    push(ParserPosition(cursor, input))
  }

  /**
    * Pops the node (or a Some of one) and the start position below it and pushes the node back
    * with its location set. The node's type is left to the rule that holds this one (A is not
    * inferred where it is used), so the input takes any node.
    */
  def injectPosition[A]: Rule[Position :: Any :: HNil, A :: HNil] = rule {
    run(locateTopNode())
  }.asInstanceOf[Rule[Position :: Any :: HNil, A :: HNil]]

  def locateTopNode(): Unit = {
    val node = valueStack.pop()
    val startPos = valueStack.pop().asInstanceOf[Position]
    locate(node, new WeaveLocation(startPos, ParserPosition(cursor, input)))
    valueStack.push(node)
  }

  /**
    * Sets the location of the node, or of the node wrapped in a Some.
    */
  def locate(node: Any, location: WeaveLocation): Unit = node match {
    case wlc: WeaveLocationCapable => wlc._location = Some(location)
    case Some(wlc: WeaveLocationCapable) => wlc._location = Some(location)
    case _ =>
  }
}
