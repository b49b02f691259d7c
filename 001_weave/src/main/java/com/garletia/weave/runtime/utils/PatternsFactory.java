/*
 * Wraps regex, type, literal and expression values into their four pattern kinds, one constructor
 * call each, and matches a value against a pattern. The factories only construct. regexMatch first
 * coerces the value to a string, passing an empty Option as the second argument and the given
 * context. It then hands that string, the pattern and the same context to
 * StringRegexMatchOpNode.evaluate and returns its result.
 */
package com.garletia.weave.runtime.utils;

import com.garletia.weave.interpreted.node.StringRegexMatchOpNode;
import com.garletia.weave.model.EvaluationContext;
import com.garletia.weave.model.types.StringType;
import com.garletia.weave.model.types.Type;
import com.garletia.weave.model.values.ExpressionPattern;
import com.garletia.weave.model.values.LiteralPattern;
import com.garletia.weave.model.values.RegexPattern;
import com.garletia.weave.model.values.TypePattern;
import com.garletia.weave.model.values.Value;

import scala.Function1;
import scala.Option;
import scala.collection.Seq;
import scala.util.matching.Regex;

/**
 * Creates instances of pattern values
 */
public class PatternsFactory
{

    public static RegexPattern createRegexPattern(final Value<Regex> regex)
    {
        return new RegexPattern(regex);
    }

    public static TypePattern createTypePattern(final Value<Type> type)
    {
        return new TypePattern(type);
    }

    public static LiteralPattern createLiteralPattern(final Value<Object> literal)
    {
        return new LiteralPattern(literal);
    }


    /**
     * The wrapped function maps a Scala sequence of argument values to one result value.
     */
    public static ExpressionPattern createExpressionPattern(final Value<Function1<Seq<Value<?>>, Value<?>>> expressionFunction)
    {
        return new ExpressionPattern(expressionFunction);
    }

    public static Value regexMatch(final Value value, final Value pattern, final EvaluationContext ctx)
    {
        // The coercion happens before matching, so non-string input is turned into a string by
        // StringType's own rules first.
        return StringRegexMatchOpNode.evaluate(StringType.coerce(value, Option.empty(),ctx), pattern,ctx);
    }

}
