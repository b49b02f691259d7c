/*
 * Converts runtime values to a Java boolean, int or String. Each method evaluates the value once
 * and returns that result directly when it already has the wanted Java class. Otherwise it coerces
 * the original value with the matching built-in type and evaluates the coerced value, so on that
 * path the value is evaluated twice.
 */
package com.garletia.weave.runtime.utils;

import com.garletia.weave.model.EvaluationContext;
import com.garletia.weave.model.types.BooleanType$;
import com.garletia.weave.model.types.NumberType$;
import com.garletia.weave.model.types.StringType$;
import com.garletia.weave.model.values.Value;

import scala.Option;

/**
 * Helper for easily transforming a value to Java types
 */
public class ValueToJavaHelper
{
    public static boolean toBoolean(final Value<?> value, final EvaluationContext ctx)
    {
        final Object evaluate = value.evaluate(ctx);
        if(evaluate instanceof Boolean)
        {
            return (Boolean)evaluate;
        }
        else
        {
            // The coerce call here receives null instead of ctx, while the evaluation of the
            // coerced value still uses ctx.
            return (Boolean) BooleanType$.MODULE$.coerce(value, Option.empty(),null).evaluate(ctx);
        }
    }

    public static int toInt(final Value<?> value, final EvaluationContext ctx)
    {
        final Object evaluate = value.evaluate(ctx);
        // Runtime numbers are spire.math.Number rather than java.lang.Number, so this check is
        // what catches them; any other result is coerced to a number first.
        if(evaluate instanceof spire.math.Number)
        {
            return ((spire.math.Number)evaluate).toInt();
        }
        else
        {
            return ((spire.math.Number) NumberType$.MODULE$.coerce(value, Option.empty(),ctx).evaluate(ctx)).toInt();
        }
    }

    public static String toString(final Value<?> value, final EvaluationContext ctx)
    {
        final Object evaluate = value.evaluate(ctx);
        if(evaluate instanceof String)
        {
            return (String)evaluate;
        }
        else
        {
            // Casting to String assumes StringType's coercion yields a String when evaluated.
            return (String) StringType$.MODULE$.coerce(value, Option.empty(),ctx).evaluate(ctx);
        }
    }
}
