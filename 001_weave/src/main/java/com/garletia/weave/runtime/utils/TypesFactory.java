/*
 * Gives Java code access to the built-in runtime types. Each accessor returns the Scala object for
 * that type through its MODULE$ field, so repeated calls return the same object and results can be
 * compared by identity. Two further methods go beyond lookup: one derives a named type from an
 * existing one, the other creates a schema. No fields are held, so nothing is cached between
 * calls.
 */
package com.garletia.weave.runtime.utils;

import com.garletia.weave.model.structure.schema.DefaultSchema;
import com.garletia.weave.model.types.AnyType$;
import com.garletia.weave.model.types.ArrayType$;
import com.garletia.weave.model.types.BinaryType$;
import com.garletia.weave.model.types.BooleanType$;
import com.garletia.weave.model.types.DateTimeType$;
import com.garletia.weave.model.types.LocalDateTimeType$;
import com.garletia.weave.model.types.LocalDateType$;
import com.garletia.weave.model.types.LocalTimeType$;
import com.garletia.weave.model.types.NullType$;
import com.garletia.weave.model.types.NumberType$;
import com.garletia.weave.model.types.ObjectType$;
import com.garletia.weave.model.types.PeriodType$;
import com.garletia.weave.model.types.RangeType$;
import com.garletia.weave.model.types.StringType$;
import com.garletia.weave.model.types.TimeType$;
import com.garletia.weave.model.types.TimeZoneType$;
import com.garletia.weave.model.types.Type;
import com.garletia.weave.model.types.Type$;
import com.garletia.weave.model.types.UriType$;
import com.garletia.weave.model.values.TypeValue;

public class TypesFactory
{
    public static Type stringType()
    {
        // Every accessor below follows this shape: it reads the singleton and widens it to the
        // general Type.
        return StringType$.MODULE$;
    }

    public static Type booleanType()
    {
        return BooleanType$.MODULE$;
    }

    public static Type numberType()
    {
        return NumberType$.MODULE$;
    }

    public static Type rangeType()
    {
        return RangeType$.MODULE$;
    }

    public static Type uriType()
    {
        return UriType$.MODULE$;
    }

    public static Type dateTimeType()
    {
        return DateTimeType$.MODULE$;
    }

    public static Type localDateTimeType()
    {
        return LocalDateTimeType$.MODULE$;
    }

    public static Type localDateType()
    {
        return LocalDateType$.MODULE$;
    }

    public static Type localTimeType()
    {
        return LocalTimeType$.MODULE$;
    }

    public static Type timeType()
    {
        return TimeType$.MODULE$;
    }

    public static Type timeZoneType()
    {
        return TimeZoneType$.MODULE$;
    }

    public static Type periodType()
    {
        return PeriodType$.MODULE$;
    }

    public static Type binaryType()
    {
        return BinaryType$.MODULE$;
    }

    public static Type nullType()
    {
        return NullType$.MODULE$;
    }

    public static Type arrayType()
    {
        return ArrayType$.MODULE$;
    }

    public static Type objectType()
    {
        return ObjectType$.MODULE$;
    }

    /**
     * anyType is also the parameter type ValuesFactory.functionParameter uses when no type is
     * given.
     */
    public static Type anyType()
    {
        return AnyType$.MODULE$;
    }

    /**
     * The base TypeValue is evaluated with a null context to obtain its Type, and Type.extend then
     * builds the derived type under the given name. The base is therefore resolved once, at the
     * time of this call.
     */
    public static Type extendsFrom(final String name, final TypeValue type)
    {
        return Type$.MODULE$.extend(name,type.evaluate(null));
    }

    public static DefaultSchema schema()
    {
        // Each call builds a new DefaultSchema with its no-argument constructor rather than
        // returning a shared instance.
        return new DefaultSchema();
    }
}
