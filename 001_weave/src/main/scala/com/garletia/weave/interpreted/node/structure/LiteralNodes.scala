/*
 * Literal nodes hold a constant Value built once, when the node is constructed, from the parsed
 * text or a ready temporal object. The two computed nodes evaluate their children on each
 * execution: one joins string coercions and one builds an inclusive integer range.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values._
import org.threeten.bp.temporal.TemporalAmount
import org.threeten.bp.{OffsetTime, ZonedDateTime}
import spire.math.Number

import scala.util.matching.Regex

class StringNode(val str: String) extends LiteralValueNode[String] {
  override val value: Value[String] = StringValue(str, this)
}

class NumberNode(val literal: String) extends LiteralValueNode[Number] {
  /**
   * The literal text is parsed into a number when the node is built, not when it runs.
   */
  override val value: Value[Number] = NumberValue(Number(literal), this)
}

class BooleanNode(val v: Boolean) extends LiteralValueNode[Boolean] {
  override val value: Value[Boolean] = BooleanValue(v, this)
}

class NullNode extends LiteralValueNode[Null] {
  override val value: Value[Null] = NullValue
}

class RegexNode(val regex: String) extends LiteralValueNode[Regex] {
  /**
   * The pattern is compiled when the node is built, so an invalid pattern fails at construction
   * rather than at execution.
   */
  override val value: Value[Regex] = RegexValue(new Regex(regex), this)
}

class DateTimeNode(v: ZonedDateTime) extends LiteralValueNode[ZonedDateTime] {
  override val value: Value[ZonedDateTime] = DateTimeValue(v, this)
}

class TimeNode(v: OffsetTime) extends LiteralValueNode[OffsetTime] {
  override val value: Value[OffsetTime] = TimeValue(v, this)
}

class PeriodNode(v: TemporalAmount) extends LiteralValueNode[TemporalAmount] {
  override val value: Value[TemporalAmount] = PeriodValue(v, this)
}

/**
 * "a $(b) c": every part is coerced to a string and the parts are joined.
 */
class StringInterpolationNode(val elements: Seq[ValueNode[_]]) extends ValueNode[String] {
  override protected def doExecute(implicit ctx: ExecutionContext): Value[String] =
    // Parts are joined with no separator; a part that cannot be coerced to a string fails the
    // whole interpolation.
    StringValue(elements.map(e => StringType.coerce(e.execute).evaluate).mkString, this)

  override def productArity: Int = elements.length

  override def productElement(n: Int): Any = elements(n)
}

/**
 * [low to high]: both ends are included.
 */
class RangeNode(val start: ValueNode[_], val end: ValueNode[_]) extends ValueNode[Range] with Product2[ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = start

  override def _2: ValueNode[_] = end

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Range] = {
    val from = com.garletia.weave.model.types.NumberType.coerce(start.execute).evaluate.toInt
    val to = com.garletia.weave.model.types.NumberType.coerce(end.execute).evaluate.toInt
    // A descending pair gets step -1: [5 to 2] gives 5, 4, 3, 2 and [2 to 5] gives 2, 3, 4, 5,
    // while equal ends give a single element.
    RangeValue(if (from <= to) from to to else from to to by -1, this)
  }
}
