/*
 * Provides the matching rules that test a value: a function that decides, similarity to a literal,
 * acceptance by a type, or a regular expression. Each rule evaluates its own stored value on every
 * call to matches.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{BooleanType, StringType, Type}

import scala.util.matching.Regex

trait Pattern {
  def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean
}

class ExpressionPattern(v: Value[(Seq[Value[_]]) => Value[_]]) extends Pattern {
  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    val matcherFunction = v.evaluate
    // The function receives the candidate as its only argument, and its result is coerced to a
    // boolean.
    BooleanType.coerce(matcherFunction(Seq(value))).evaluate
  }
}

class LiteralPattern(v: Value[_]) extends Pattern {
  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    value.isSimilarTo(v)
  }
}

class TypePattern(t: Value[Type]) extends Pattern {
  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    t.evaluate.accepts(value)
  }
}

class RegexPattern(pat: Value[Regex]) extends Pattern {
  override def matches(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // The value is coerced to a string, and matches() requires the whole string to fit, so "ab"
    // does not match "abc".
    pat.evaluate.pattern.matcher(StringType.coerce(value).evaluate).matches()
  }
}
