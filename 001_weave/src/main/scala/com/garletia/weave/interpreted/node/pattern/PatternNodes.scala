package com.garletia.weave.interpreted.node.pattern

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.{AstNode, ValueNode}
import com.garletia.weave.model.types.{BooleanType, FunctionType, StringType, Type}
import com.garletia.weave.model.values._
import com.garletia.weave.runtime.exception.NoMatchingPatternException

import scala.util.matching.Regex

/**
 * A case of a match: whether it takes the value, and the function its body became, with the
 * case's name as its parameter.
 */
trait PatternNode extends AstNode {

  def function: ValueNode[(Seq[Value[_]] => Value[_])]

  def matches(value: Value[_])(implicit ctx: ExecutionContext): Boolean

  /**
   * The body of the case, run with the matched value bound to the case's name.
   */
  def apply(value: Value[_])(implicit ctx: ExecutionContext): Value[_] = FunctionType.coerce(function.execute).call(value)
}

/**
 * case is :type -> ...
 */
class TypePatternNode(pattern: ValueNode[Type], val function: ValueNode[(Seq[Value[_]] => Value[_])]) extends PatternNode with Product2[ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = pattern

  override def _2: ValueNode[_] = function

  override def matches(value: Value[_])(implicit ctx: ExecutionContext): Boolean = new TypePattern(pattern.execute).matches(value)
}

/**
 * case "literal" -> ...: the value is similar to the literal.
 */
class LiteralPatternNode(pattern: ValueNode[_], val function: ValueNode[(Seq[Value[_]] => Value[_])]) extends PatternNode with Product2[ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = pattern

  override def _2: ValueNode[_] = function

  override def matches(value: Value[_])(implicit ctx: ExecutionContext): Boolean = new LiteralPattern(pattern.execute).matches(value)
}

/**
 * case name when condition -> ...: the condition is a function of the value too.
 */
class ExpressionPatternNode(pattern: ValueNode[(Seq[Value[_]] => Value[_])], val function: ValueNode[(Seq[Value[_]] => Value[_])]) extends PatternNode with Product2[ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = pattern

  override def _2: ValueNode[_] = function

  override def matches(value: Value[_])(implicit ctx: ExecutionContext): Boolean =
    BooleanType.coerce(FunctionType.coerce(pattern.execute).call(value)).evaluate
}

/**
 * case /regex/ -> ...: the whole string matches; the body gets the match and its groups as an
 * array.
 */
class RegexPatternNode(pattern: ValueNode[Regex], val function: ValueNode[(Seq[Value[_]] => Value[_])]) extends PatternNode with Product2[ValueNode[_], ValueNode[_]] {
  override def _1: ValueNode[_] = pattern

  override def _2: ValueNode[_] = function

  override def matches(value: Value[_])(implicit ctx: ExecutionContext): Boolean =
    StringType.accepts(value) && new RegexPattern(pattern.execute).matches(value)

  override def apply(value: Value[_])(implicit ctx: ExecutionContext): Value[_] = {
    val matcher = pattern.execute.evaluate.pattern.matcher(StringType.coerce(value).evaluate)
    matcher.matches()
    val groups = (0 to matcher.groupCount()).map(i => StringValue(matcher.group(i), this))
    super.apply(ArrayValue(groups, this))
  }
}

/**
 * else -> ...: takes every value.
 */
class DefaultPatternNode(val function: ValueNode[(Seq[Value[_]] => Value[_])]) extends PatternNode with Product1[ValueNode[_]] {
  override def _1: ValueNode[_] = function

  override def matches(value: Value[_])(implicit ctx: ExecutionContext): Boolean = true
}

/**
 * value match { case ... }: the first case that takes the value gives the result.
 */
class PatternMatcherNode(val lhs: ValueNode[_], val patterns: Seq[PatternNode]) extends ValueNode[Any] {

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Any] = {
    val value = lhs.execute
    patterns.find(_.matches(value)) match {
      case Some(pattern) => pattern.apply(value).asInstanceOf[Value[Any]]
      case None => throw new NoMatchingPatternException(location(), value.valueType)
    }
  }

  override def productArity: Int = patterns.length + 1

  override def productElement(n: Int): Any = if (n == 0) lhs else patterns(n - 1)
}
