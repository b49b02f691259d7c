/*
 * Builds the runtime's value objects from plain Java inputs: objects, key-value pairs, attributes,
 * qualified names, arrays, scalars, dates, null, types, schemas and functions. Most builders hand
 * their arguments to a Scala companion's apply method. The private helpers supply the two usual
 * defaults, an unknown source location and no schema. Date, time and URI builders that parse text
 * do so before any value exists, so malformed text fails on the call itself. Dynamic containers
 * are new instances per call, while booleans and null come from constants; the class keeps no
 * state.
 */
package com.garletia.weave.runtime.utils;

import com.garletia.weave.model.capabilities.UnknownLocationCapable$;
import com.garletia.weave.model.structure.KeyValuePair;
import com.garletia.weave.model.structure.NameSeq;
import com.garletia.weave.model.structure.NameValuePair;
import com.garletia.weave.model.structure.NameValuePair$;
import com.garletia.weave.model.structure.Namespace;
import com.garletia.weave.model.structure.Namespace$;
import com.garletia.weave.model.structure.QualifiedName;
import com.garletia.weave.model.structure.schema.Schema;
import com.garletia.weave.model.types.Type;
import com.garletia.weave.model.values.ArrayValue;
import com.garletia.weave.model.values.ArrayValue$;
import com.garletia.weave.model.values.AttributesValue;
import com.garletia.weave.model.values.AttributesValue$;
import com.garletia.weave.model.values.BooleanValue;
import com.garletia.weave.model.values.BooleanValue$;
import com.garletia.weave.model.values.DateTimeValue;
import com.garletia.weave.model.values.DateTimeValue$;
import com.garletia.weave.model.values.DefaultFunctionValue;
import com.garletia.weave.model.values.DynamicArrayValue;
import com.garletia.weave.model.values.DynamicAttributesValue;
import com.garletia.weave.model.values.DynamicObjectValue;
import com.garletia.weave.model.values.Function0Value;
import com.garletia.weave.model.values.Function10Value;
import com.garletia.weave.model.values.Function11Value;
import com.garletia.weave.model.values.Function12Value;
import com.garletia.weave.model.values.Function13Value;
import com.garletia.weave.model.values.Function1Value;
import com.garletia.weave.model.values.Function2Value;
import com.garletia.weave.model.values.Function3Value;
import com.garletia.weave.model.values.Function4Value;
import com.garletia.weave.model.values.Function5Value;
import com.garletia.weave.model.values.Function6Value;
import com.garletia.weave.model.values.Function7Value;
import com.garletia.weave.model.values.Function8Value;
import com.garletia.weave.model.values.Function9Value;
import com.garletia.weave.model.values.FunctionParameter;
import com.garletia.weave.model.values.FunctionValue;
import com.garletia.weave.model.values.KeyValue;
import com.garletia.weave.model.values.KeyValue$;
import com.garletia.weave.model.values.KeyValuePairValue;
import com.garletia.weave.model.values.KeyValuePairValue$;
import com.garletia.weave.model.values.LocalDateTimeValue;
import com.garletia.weave.model.values.LocalDateTimeValue$;
import com.garletia.weave.model.values.LocalDateValue;
import com.garletia.weave.model.values.LocalDateValue$;
import com.garletia.weave.model.values.LocalTimeValue;
import com.garletia.weave.model.values.LocalTimeValue$;
import com.garletia.weave.model.values.NameValue;
import com.garletia.weave.model.values.NameValue$;
import com.garletia.weave.model.values.NameValuePairValue;
import com.garletia.weave.model.values.NameValuePairValue$;
import com.garletia.weave.model.values.NullValue;
import com.garletia.weave.model.values.NullValue$;
import com.garletia.weave.model.values.NumberValue;
import com.garletia.weave.model.values.NumberValue$;
import com.garletia.weave.model.values.ObjectValue;
import com.garletia.weave.model.values.ObjectValue$;
import com.garletia.weave.model.values.PeriodValue;
import com.garletia.weave.model.values.PeriodValue$;
import com.garletia.weave.model.values.RangeValue;
import com.garletia.weave.model.values.RangeValue$;
import com.garletia.weave.model.values.RegexValue;
import com.garletia.weave.model.values.RegexValue$;
import com.garletia.weave.model.values.SchemaValue;
import com.garletia.weave.model.values.SchemaValue$;
import com.garletia.weave.model.values.StringValue;
import com.garletia.weave.model.values.StringValue$;
import com.garletia.weave.model.values.TimeValue;
import com.garletia.weave.model.values.TimeValue$;
import com.garletia.weave.model.values.TimeZoneValue;
import com.garletia.weave.model.values.TimeZoneValue$;
import com.garletia.weave.model.values.TypeValue;
import com.garletia.weave.model.values.TypeValue$;
import com.garletia.weave.model.values.UriValue;
import com.garletia.weave.model.values.UriValue$;
import com.garletia.weave.model.values.Value;
import com.garletia.weave.model.values.ValueProvider;
import com.garletia.weave.model.values.WeaveFunction;
import com.garletia.weave.model.values.WeaveFunction0;
import com.garletia.weave.model.values.WeaveFunction1;
import com.garletia.weave.model.values.WeaveFunction10;
import com.garletia.weave.model.values.WeaveFunction11;
import com.garletia.weave.model.values.WeaveFunction12;
import com.garletia.weave.model.values.WeaveFunction13;
import com.garletia.weave.model.values.WeaveFunction2;
import com.garletia.weave.model.values.WeaveFunction3;
import com.garletia.weave.model.values.WeaveFunction4;
import com.garletia.weave.model.values.WeaveFunction5;
import com.garletia.weave.model.values.WeaveFunction6;
import com.garletia.weave.model.values.WeaveFunction7;
import com.garletia.weave.model.values.WeaveFunction8;
import com.garletia.weave.model.values.WeaveFunction9;

import java.net.URI;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.OffsetTime;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import scala.Option;
import scala.Some$;

import spire.math.Number$;

/**
 * Entry point to create values
 */
public class ValuesFactory
{
    /**
     * Location marker passed to the builders that take one; it is the UnknownLocationCapable
     * object itself, so every caller gets the same marker and built values carry no source
     * position.
     */
    private static UnknownLocationCapable$ noLocation()
    {
        return UnknownLocationCapable$.MODULE$;
    }

    /**
     * None for the optional schema argument, typed as Option of Value of Schema so it fits the
     * apply signatures it is passed to.
     */
    private static Option<Value<Schema>> emptySchema()
    {
        return Option.empty();
    }

    ////////////////////////////////
    //
    //  Functional Body Objects
    //
    ///////////////////////////////

    public static DynamicObjectValue dynamicObject()
    {
        // Creates a new DynamicObjectValue on every call, placed at the unknown location; no pairs
        // are supplied here.
        return new DynamicObjectValue(noLocation());
    }

    public static ObjectValue staticObject(final Value<KeyValuePair>... kvps)
    {
        // Passes the varargs array straight to ObjectValue's apply; calling with no arguments
        // gives an empty array, not null. No location or schema is passed here, unlike
        // keyValuePair.
        return ObjectValue$.MODULE$.apply(kvps);
    }

    @SuppressWarnings("unchecked")
    public static <T> KeyValuePairValue keyValuePair(final KeyValue key, final Value<T> value)
    {
        // The key and value are paired first, then the pair is wrapped as a value with the unknown
        // location and no schema.
        KeyValuePair keyValuePair = KeyValuePair.apply(key,value);
        return KeyValuePairValue$.MODULE$.apply(keyValuePair, noLocation(), emptySchema());
    }

    public static KeyValue key(final String name)
    {
        // Only the plain name is given; no namespace, attributes, location or schema arguments are
        // passed.
        return KeyValue$.MODULE$.apply(name);
    }

    public static KeyValue key(final QualifiedName qName, final Value<NameSeq> attr)
    {
        // Some wraps attr as is, so even a null attr becomes Some(null) rather than None; the
        // single-argument overload below is the form for a key without attributes.
        return KeyValue$.MODULE$.apply(qName, Some$.MODULE$.apply(attr),noLocation(),emptySchema());
    }

    public static KeyValue key(final QualifiedName qName)
    {
        // Same as the overload above but with no attributes; the explicit type argument lets Java
        // infer Option of Value of NameSeq.
        return KeyValue$.MODULE$.apply(qName, Option.<Value<NameSeq>>empty(),noLocation(),emptySchema());
    }

    public static AttributesValue staticAttrs(final NameValuePairValue... attr)
    {
        // Passes the attribute array to AttributesValue's apply as is, with no location or schema.
        return AttributesValue$.MODULE$.apply(attr);
    }

    public static DynamicAttributesValue dynamicAttrs()
    {
        // A new DynamicAttributesValue per call, placed at the unknown location.
        return new DynamicAttributesValue(noLocation());
    }

    public static NameValue attrName(QualifiedName name)
    {
        // Wraps a qualified name as a name value, the form attr expects for an attribute's name.
        return NameValue$.MODULE$.apply(name, noLocation(), emptySchema());
    }

    public static NameValuePairValue attr(NameValue name, Value<?> value)
    {
        // Mirrors keyValuePair for attributes: the pair is built first, then wrapped with the
        // unknown location and no schema.
        NameValuePair nameValuePair = NameValuePair$.MODULE$.apply(name, value);
        return NameValuePairValue$.MODULE$.apply(nameValuePair, noLocation(), emptySchema());
    }

    public static QualifiedName qName(final String name,final Namespace ns)
    {
        // Some keeps whatever ns is passed, null included; qName(String) below is the form for a
        // name without namespace.
        return QualifiedName.apply(name, Some$.MODULE$.apply(ns));
    }

    public static QualifiedName qName(final String name)
    {
        // The namespace option is None, giving an unqualified name.
        return QualifiedName.apply(name, Option.<Namespace>empty());
    }

    public static Namespace namespace(String prefix, String url)
    {
        // Arguments reach Namespace's apply in the order prefix, then url.
        return Namespace$.MODULE$.apply(prefix, url);
    }

    ////////////////////////////////
    //
    //  Group Objects
    //
    ///////////////////////////////

    public static ArrayValue staticArray(final Value<?>... values)
    {
        // Passes the varargs array to ArrayValue's apply; with no arguments that is an empty
        // array.
        return ArrayValue$.MODULE$.apply(values);
    }

    public static DynamicArrayValue dynamicArray()
    {
        // A new DynamicArrayValue per call, placed at the unknown location.
        return new DynamicArrayValue(noLocation());
    }

    ////////////////////////////////
    //
    //  Scalar Value Objects
    //
    ///////////////////////////////

    public static StringValue string(final String str)
    {
        // The string is wrapped with the unknown location and no schema.
        return StringValue$.MODULE$.apply(str, noLocation(), emptySchema());
    }

    /**
     * Parses the text with spire's Number.apply and wraps the result through the private overload
     * below; the text reaches spire unchanged, so spire's parsing decides what malformed input
     * does.
     */
    public static NumberValue number(final String num)
    {
        //FIXME do checking
        return number(Number$.MODULE$.apply(num));
    }

    public static BooleanValue booleanTrue()
    {
        // Returns BooleanValue's TRUE_BOOL constant; booleanFalse below does the same with
        // FALSE_BOOL.
        return BooleanValue$.MODULE$.TRUE_BOOL();
    }

    public static BooleanValue booleanFalse()
    {
        return BooleanValue$.MODULE$.FALSE_BOOL();
    }

    public static BooleanValue bool(final boolean value)
    {
        // Picks one of the two constants booleanTrue and booleanFalse return, so bool(true) gives
        // what booleanTrue() gives.
        if (value)
            return BooleanValue$.MODULE$.TRUE_BOOL();
        else
            return BooleanValue$.MODULE$.FALSE_BOOL();
    }

    public static RangeValue range(final int from, final int to)
    {
        // from and to reach RangeValue's apply in that order, with the unknown location and no
        // schema argument.
        return RangeValue$.MODULE$.apply(from, to, noLocation());
    }

    ////////////////////////////////
    //
    //  Scalar Pattern Objects
    //
    ///////////////////////////////
    private static NumberValue number(final spire.math.Number num)
    {
        // Used by number(String); it takes an already parsed spire Number and only wraps it.
        return NumberValue$.MODULE$.apply(num);
    }

    public static RegexValue regex(final String regex)
    {
        // The pattern text is handed to RegexValue's apply unparsed, with the unknown location and
        // no schema.
        return RegexValue$.MODULE$.apply(regex, noLocation(), emptySchema());
    }

    ////////////////////////////////
    //
    //  Date Value Objects
    //
    ///////////////////////////////

    public static DateTimeValue dateTime(final String dateTime)
    {
        // ZonedDateTime.parse reads the ISO zoned form, shape YYYY-MM-DDThh:mm:ss followed by an
        // offset and optionally a bracketed zone id; unreadable text throws DateTimeParseException
        // before any value is built.
        return DateTimeValue$.MODULE$.apply(ZonedDateTime.parse(dateTime), noLocation(), emptySchema());
    }

    public static LocalDateTimeValue localDateTime(final String localDateTime)
    {
        // LocalDateTime.parse reads the ISO local form YYYY-MM-DDThh:mm:ss with no offset; text
        // carrying an offset throws DateTimeParseException.
        return LocalDateTimeValue$.MODULE$.apply(LocalDateTime.parse(localDateTime), noLocation(), emptySchema());
    }

    public static TimeValue time(final String time)
    {
        // OffsetTime.parse needs a time with an offset, hh:mm:ss+hh:mm or a trailing Z; a bare
        // time throws DateTimeParseException.
        return TimeValue$.MODULE$.apply(OffsetTime.parse(time), noLocation(), emptySchema());
    }

    public static UriValue uri(final String uri)
    {
        // URI.create throws IllegalArgumentException when the string breaks URI syntax.
        return UriValue$.MODULE$.apply(URI.create(uri), noLocation(), emptySchema());
    }

    public static TimeZoneValue timeZone(final String timeZone)
    {
        // The zone text goes to TimeZoneValue's apply as a plain string, not parsed here, unlike
        // the date-time builders above.
        return TimeZoneValue$.MODULE$.apply(timeZone, noLocation(), emptySchema());
    }

    public static PeriodValue period(final String period)
    {
        // The period text is likewise passed on as a plain string.
        return PeriodValue$.MODULE$.apply(period, noLocation(), emptySchema());
    }

    public static LocalDateValue localDate(final String localDate)
    {
        // This call uses LocalDateValue's String overload, while localWeekDate and
        // localOrdinalDate below parse into a LocalDate first and use the LocalDate overload.
        return LocalDateValue$.MODULE$.apply(localDate, noLocation(), emptySchema());
    }

    public static LocalDateValue localWeekDate(final String localDate)
    {
        // ISO_WEEK_DATE reads week-based text of shape YYYY-Www-D, a week number and a weekday
        // from 1 to 7; the week form is turned into a calendar LocalDate before wrapping.
        return LocalDateValue$.MODULE$.apply(LocalDate.parse(localDate, DateTimeFormatter.ISO_WEEK_DATE), noLocation(), emptySchema());
    }


    public static LocalDateValue localOrdinalDate(final String localDate)
    {
        // ISO_ORDINAL_DATE reads a year and a day of year, shape YYYY-DDD, with the day from 1 to
        // 365, or 366 in leap years; a day outside that range throws DateTimeParseException.
        return LocalDateValue$.MODULE$.apply(LocalDate.parse(localDate, DateTimeFormatter.ISO_ORDINAL_DATE), noLocation(), emptySchema());
    }

    public static LocalTimeValue localTime(final String localTime)
    {
        // LocalTime.parse reads hh:mm or hh:mm:ss with an optional fraction and no offset.
        return LocalTimeValue$.MODULE$.apply(LocalTime.parse(localTime), noLocation(), emptySchema());
    }

    ////////////////////////////////
    //
    //  Null Object
    //
    ///////////////////////////////

    public static NullValue _null()
    {
        // Returns the NullValue object itself, so every call yields the same instance.
        return NullValue$.MODULE$;
    }

    ////////////////////////////////
    //
    //  Type Object
    //
    ///////////////////////////////
    public static TypeValue type(final TypeValue type, final SchemaValue schemaValue)
    {
        // Evaluates the given TypeValue with a null context to get its Type, then rewraps that
        // Type with schemaValue; Option.apply turns a null schemaValue into None.
        return TypeValue$.MODULE$.apply(type.evaluate(null), noLocation(), Option.<Value<Schema>>apply(schemaValue));
    }

    public static TypeValue type(final Type type)
    {
        // The type is wrapped with the unknown location and no schema.
        return TypeValue$.MODULE$.apply(type, noLocation(), Option.<Value<Schema>>empty());
    }

    public static SchemaValue schema(final Schema schema)
    {
        // Wraps the schema as a value; the wrapper's own schema option is None.
        return SchemaValue$.MODULE$.apply(schema, noLocation(), Option.<Value<Schema>>empty());
    }

    ////////////////////////////////
    //
    //  Functional Objects
    //
    ///////////////////////////////

    public static FunctionParameter functionParameter(final String name)
    {
        // With only a name, the parameter accepts anyType and has no default value provider.
        return new FunctionParameter(name, TypesFactory.anyType(), Option.<ValueProvider>empty());
    }

    public static FunctionParameter functionParameter(final String name, final TypeValue weaveType)
    {
        // weaveType is evaluated with a null context right here, so the parameter stores the
        // resulting Type, not the TypeValue.
        return new FunctionParameter(name, weaveType.evaluate(null), Option.<ValueProvider>empty());
    }

    public static FunctionParameter functionParameter(String name, ValueProvider valueProvider)
    {
        // Option.apply maps a null provider to None, so passing null here acts like
        // functionParameter(name).
        return new FunctionParameter(name,TypesFactory.anyType(),Option.apply(valueProvider));
    }

    public static FunctionParameter functionParameter(String name, TypeValue weaveType, ValueProvider valueProvider)
    {
        // Combines both overloads above: the type is evaluated now with a null context, and the
        // provider is wrapped by Option.apply.
        return new FunctionParameter(name, weaveType.evaluate(null), Option.apply(valueProvider));
    }

    public static FunctionValue function0(final WeaveFunction0 function0)
    {
        // The fixed-arity builders function0 to function13 each pair a WeaveFunctionN with exactly
        // N parameters, passed in positional order starting at param0.
        return new Function0Value(function0);
    }

    public static FunctionValue function1(final WeaveFunction1 function1, final FunctionParameter param0)
    {
        return new Function1Value(function1, param0);
    }

    public static FunctionValue function2(final WeaveFunction2 function2, final FunctionParameter param0, final FunctionParameter param1)
    {
        // The two parameters go to Function2Value in the same order they are listed here.
        return new Function2Value(function2, param0,param1);

    }

    public static FunctionValue function3(final WeaveFunction3 f3, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2)
    {
        return new Function3Value(f3, param0,param1,param2);
    }

    public static FunctionValue function4(final WeaveFunction4 f4, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2, FunctionParameter param3)
    {
        return new Function4Value(f4, param0,param1,param2,param3);
    }

    public static FunctionValue function5(final WeaveFunction5 f5, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2, FunctionParameter param3, FunctionParameter param4)
    {
        return new Function5Value(f5, param0,param1,param2,param3,param4);
    }

    public static FunctionValue function6(final WeaveFunction6 f6, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2, FunctionParameter param3, FunctionParameter param4, FunctionParameter param5)
    {
        return new Function6Value(f6, param0,param1,param2,param3,param4,param5);
    }

    public static FunctionValue function7(final WeaveFunction7 f7, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2, FunctionParameter param3, FunctionParameter param4, FunctionParameter param5,FunctionParameter param6)
    {
        return new Function7Value(f7, param0,param1,param2,param3,param4,param5,param6);
    }

    public static FunctionValue function8(final WeaveFunction8 f8, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2, FunctionParameter param3, FunctionParameter param4, FunctionParameter param5,FunctionParameter param6,FunctionParameter param7)
    {
        return new Function8Value(f8, param0,param1,param2,param3,param4,param5,param6,param7);
    }

    public static FunctionValue function9(final WeaveFunction9 f9, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2, FunctionParameter param3, FunctionParameter param4, FunctionParameter param5,FunctionParameter param6,FunctionParameter param7,FunctionParameter param8)
    {
        return new Function9Value(f9, param0,param1,param2,param3,param4,param5,param6,param7,param8);
    }

    public static FunctionValue function10(final WeaveFunction10 f10, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2, FunctionParameter param3, FunctionParameter param4, FunctionParameter param5,FunctionParameter param6,FunctionParameter param7,FunctionParameter param8,FunctionParameter param9)
    {
        return new Function10Value(f10, param0,param1,param2,param3,param4,param5,param6,param7,param8,param9);
    }

    public static FunctionValue function11(final WeaveFunction11 f11, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2, FunctionParameter param3, FunctionParameter param4, FunctionParameter param5,FunctionParameter param6,FunctionParameter param7,FunctionParameter param8,FunctionParameter param9,FunctionParameter param10)
    {
        return new Function11Value(f11, param0,param1,param2,param3,param4,param5,param6,param7,param8,param9,param10);
    }

    public static FunctionValue function12(final WeaveFunction12 f12, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2, FunctionParameter param3, FunctionParameter param4, FunctionParameter param5,FunctionParameter param6,FunctionParameter param7,FunctionParameter param8,FunctionParameter param9,FunctionParameter param10,FunctionParameter param11)
    {
        return new Function12Value(f12, param0,param1,param2,param3,param4,param5,param6,param7,param8,param9,param10,param11);
    }

    public static FunctionValue function13(final WeaveFunction13 f13, final FunctionParameter param0, final FunctionParameter param1, FunctionParameter param2, FunctionParameter param3, FunctionParameter param4, FunctionParameter param5,FunctionParameter param6,FunctionParameter param7,FunctionParameter param8,FunctionParameter param9,FunctionParameter param10,FunctionParameter param11,FunctionParameter param12)
    {
        // Thirteen parameters is the largest fixed arity offered; larger counts go through
        // function below.
        return new Function13Value(f13, param0,param1,param2,param3,param4,param5,param6,param7,param8,param9,param10,param11,param12);
    }


    public static FunctionValue function(final WeaveFunction function,final FunctionParameter[] parameters)
    {
        // Serves any parameter count, including one known only at run time; the array is passed as
        // is, and its length is not checked here against what the function expects.
        return new DefaultFunctionValue(function,parameters);
    }
}
