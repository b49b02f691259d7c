/*
 * Holds one shared table of the language's built-in type values and of the operator
 * implementations grouped per operator. Static initialization creates a single instance, and its
 * field initializers run in declaration order. First come sixteen TypeValue fields, each wrapping
 * a TypesFactory type through ValuesFactory.type, then thirty FunctionValue arrays, each
 * collecting the singleton implementations of one operator. No code here picks among an array's
 * entries, so choosing the entry that fits given operands must happen wherever the arrays are
 * read.
 */
package com.garletia.weave.runtime.system;

import com.garletia.weave.interpreted.node.StringRegexMatchOpNode$;
import com.garletia.weave.model.values.FunctionValue;
import com.garletia.weave.model.values.TypeValue;
import com.garletia.weave.module.core.functions.types.TypeOfAnyFunctionValue$;
import com.garletia.weave.runtime.operator.conversion.AsOperator$;
import com.garletia.weave.runtime.operator.equality.EqOperator$;
import com.garletia.weave.runtime.operator.equality.IsTypeOperator$;
import com.garletia.weave.runtime.operator.equality.NotEqOperator$;
import com.garletia.weave.runtime.operator.equality.SimilarOperator$;
import com.garletia.weave.runtime.operator.logical.NotOperator$;
import com.garletia.weave.runtime.operator.math.AnyAdditionArrayOperator$;
import com.garletia.weave.runtime.operator.math.ArrayAdditionAnyOperator$;
import com.garletia.weave.runtime.operator.math.ArraySubtractionOperator$;
import com.garletia.weave.runtime.operator.math.DateTimeAdditionPeriodOperator$;
import com.garletia.weave.runtime.operator.math.DateTimeRightShiftOperator$;
import com.garletia.weave.runtime.operator.math.DateTimeSubtractDateTimeOperator$;
import com.garletia.weave.runtime.operator.math.DateTimeSubtractionPeriodOperator$;
import com.garletia.weave.runtime.operator.math.LocalDateAdditionPeriodOperator$;
import com.garletia.weave.runtime.operator.math.LocalDateSubtractLocalDateOperator$;
import com.garletia.weave.runtime.operator.math.LocalDateSubtractionPeriodOperator$;
import com.garletia.weave.runtime.operator.math.LocalDateTimeAdditionPeriodOperator$;
import com.garletia.weave.runtime.operator.math.LocalDateTimeSubtractLocalDateTimeOperator$;
import com.garletia.weave.runtime.operator.math.LocalDateTimeSubtractionPeriodOperator$;
import com.garletia.weave.runtime.operator.math.LocalTimeAdditionPeriodOperator$;
import com.garletia.weave.runtime.operator.math.LocalTimeSubtractLocalTimeOperator$;
import com.garletia.weave.runtime.operator.math.LocalTimeSubtractionPeriodOperator$;
import com.garletia.weave.runtime.operator.math.NumberAdditionOperator$;
import com.garletia.weave.runtime.operator.math.NumberDivisionOperator$;
import com.garletia.weave.runtime.operator.math.NumberMinusOperator$;
import com.garletia.weave.runtime.operator.math.NumberMultiplicationOperator$;
import com.garletia.weave.runtime.operator.math.NumberSubtractionNumberOperator$;
import com.garletia.weave.runtime.operator.math.ObjectSubtractionKeyOperator$;
import com.garletia.weave.runtime.operator.math.PeriodAdditionDateTimeOperator$;
import com.garletia.weave.runtime.operator.math.PeriodAdditionLocalDateOperator$;
import com.garletia.weave.runtime.operator.math.PeriodAdditionLocalDateTimeOperator$;
import com.garletia.weave.runtime.operator.math.PeriodAdditionLocalTimeOperator$;
import com.garletia.weave.runtime.operator.math.PeriodAdditionTimeOperator$;
import com.garletia.weave.runtime.operator.math.PeriodSubtractionDateTimeOperator$;
import com.garletia.weave.runtime.operator.math.PeriodSubtractionLocalDateOperator$;
import com.garletia.weave.runtime.operator.math.PeriodSubtractionLocalDateTimeOperator$;
import com.garletia.weave.runtime.operator.math.PeriodSubtractionLocalTimeOperator$;
import com.garletia.weave.runtime.operator.math.PeriodSubtractionTimeOperator$;
import com.garletia.weave.runtime.operator.math.TimeAdditionPeriodOperator$;
import com.garletia.weave.runtime.operator.math.TimeSubtractTimeOperator$;
import com.garletia.weave.runtime.operator.math.TimeSubtractionPeriodOperator$;
import com.garletia.weave.runtime.operator.relational.GreaterOrEqualThanOperator$;
import com.garletia.weave.runtime.operator.relational.GreaterThanOperator$;
import com.garletia.weave.runtime.operator.relational.LessOrEqualThanOperator$;
import com.garletia.weave.runtime.operator.relational.LessThanOperator$;
import com.garletia.weave.runtime.operator.relational.NumberNumberLessOrEqualThanOperator$;
import com.garletia.weave.runtime.operator.selectors.AllAttributesSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.AllSchemaSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ArrayAllAttributesSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ArrayAttributeMultiValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ArrayAttributeValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ArrayIndexSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ArrayMultiValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ArrayNameValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ArrayRangeSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ArrayStringValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.DateTimeValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.DescendantsSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.FilterSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.KeyMultiValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.LocalDateTimeValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.LocalDateValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.LocalTimeValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ObjectAttributeMultiValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ObjectAttributeValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ObjectIndexSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ObjectNameValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.ObjectStringValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.PeriodValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.SchemaValueSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.StringIndexSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.StringRangeSelectorOperator$;
import com.garletia.weave.runtime.operator.selectors.TimeValueSelectorOperator$;
import com.garletia.weave.runtime.operator.stringops.ReplaceOperator$;
import com.garletia.weave.runtime.utils.TypesFactory;
import com.garletia.weave.runtime.utils.ValuesFactory;

/**
 * Every member is a public, non-final field and there are no methods. Each construction allocates
 * its own arrays, so two instances never share an array object.
 */
public class SystemModule {
    /**
     * Built once, during class initialization. The field is not final, so assigning it replaces
     * the table for every later reader. The constructor reads MODULE$ of many operator classes, so
     * if one of those classes reads SystemModule.MODULE$ during its own static setup while this
     * instance is still being built, it gets null.
     */
    public static SystemModule MODULE$ = new SystemModule();
    /**
     * Each type field passes a TypesFactory type through ValuesFactory.type, so the type is held
     * as a TypeValue rather than as a raw type.
     */
    public TypeValue string = ValuesFactory.type(TypesFactory.stringType());
    /**
     * The leading underscore on _boolean and on _null below is needed because boolean and null are
     * reserved words in Java and cannot be field names.
     */
    public TypeValue _boolean = ValuesFactory.type(TypesFactory.booleanType());
    public TypeValue number = ValuesFactory.type(TypesFactory.numberType());
    public TypeValue range = ValuesFactory.type(TypesFactory.rangeType());
    public TypeValue uri = ValuesFactory.type(TypesFactory.uriType());
    public TypeValue time = ValuesFactory.type(TypesFactory.timeType());
    public TypeValue localtime = ValuesFactory.type(TypesFactory.localTimeType());
    public TypeValue datetime = ValuesFactory.type(TypesFactory.dateTimeType());
    public TypeValue localdatetime = ValuesFactory.type(TypesFactory.localDateTimeType());
    /**
     * The field named date is built from localDateType(); no other field here uses a different
     * date type.
     */
    public TypeValue date = ValuesFactory.type(TypesFactory.localDateType());
    public TypeValue timezone = ValuesFactory.type(TypesFactory.timeZoneType());
    public TypeValue period = ValuesFactory.type(TypesFactory.periodType());
    public TypeValue binary = ValuesFactory.type(TypesFactory.binaryType());
    public TypeValue _null = ValuesFactory.type(TypesFactory.nullType());
    public TypeValue array = ValuesFactory.type(TypesFactory.arrayType());
    public TypeValue object = ValuesFactory.type(TypesFactory.objectType());
    /**
     * Each ...OpId array lists every implementation registered under one operator. Here the two
     * entries are the Array- and Object-prefixed attribute value selectors.
     */
    public FunctionValue[] AttributeValueSelectorOpId = new FunctionValue[]{ArrayAttributeValueSelectorOperator$.MODULE$, ObjectAttributeValueSelectorOperator$.MODULE$};
    public FunctionValue[] MultiValueSelectorOpId = new FunctionValue[]{KeyMultiValueSelectorOperator$.MODULE$, ArrayMultiValueSelectorOperator$.MODULE$};
    public FunctionValue[] MultiAttributeValueSelectorOpId = new FunctionValue[]{ArrayAttributeMultiValueSelectorOperator$.MODULE$, ObjectAttributeMultiValueSelectorOperator$.MODULE$};
    public FunctionValue[] GreaterOrEqualThanOpId = new FunctionValue[]{GreaterOrEqualThanOperator$.MODULE$};
    /**
     * Thirteen entries: NumberAdditionOperator alone, then six operand-swapped pairs. LocalDate,
     * LocalDateTime and LocalTime each sit next to their Period counterpart, while DateTime and
     * Time are interleaved with theirs. ArrayAdditionAnyOperator is paired with
     * AnyAdditionArrayOperator. Either operand order has its own entry.
     */
    public FunctionValue[] AdditionOpId = new FunctionValue[]{NumberAdditionOperator$.MODULE$, LocalDateAdditionPeriodOperator$.MODULE$, PeriodAdditionLocalDateOperator$.MODULE$, LocalDateTimeAdditionPeriodOperator$.MODULE$, PeriodAdditionLocalDateTimeOperator$.MODULE$, DateTimeAdditionPeriodOperator$.MODULE$, TimeAdditionPeriodOperator$.MODULE$, PeriodAdditionDateTimeOperator$.MODULE$, PeriodAdditionTimeOperator$.MODULE$, ArrayAdditionAnyOperator$.MODULE$, AnyAdditionArrayOperator$.MODULE$, LocalTimeAdditionPeriodOperator$.MODULE$, PeriodAdditionLocalTimeOperator$.MODULE$};
    public FunctionValue[] IsOpId = new FunctionValue[]{IsTypeOperator$.MODULE$};
    /**
     * Eighteen entries: number minus number, object minus key and array subtraction, then one
     * triple for each of LocalDate, LocalDateTime, DateTime, Time and LocalTime (value minus
     * period, period minus value, value minus value), giving 3 + 5 × 3 = 18.
     */
    public FunctionValue[] SubtractionOpId = new FunctionValue[]{NumberSubtractionNumberOperator$.MODULE$, ObjectSubtractionKeyOperator$.MODULE$, ArraySubtractionOperator$.MODULE$, LocalDateSubtractionPeriodOperator$.MODULE$, PeriodSubtractionLocalDateOperator$.MODULE$, LocalDateSubtractLocalDateOperator$.MODULE$, LocalDateTimeSubtractionPeriodOperator$.MODULE$, PeriodSubtractionLocalDateTimeOperator$.MODULE$, LocalDateTimeSubtractLocalDateTimeOperator$.MODULE$, DateTimeSubtractionPeriodOperator$.MODULE$, PeriodSubtractionDateTimeOperator$.MODULE$, DateTimeSubtractDateTimeOperator$.MODULE$, TimeSubtractionPeriodOperator$.MODULE$, PeriodSubtractionTimeOperator$.MODULE$, TimeSubtractTimeOperator$.MODULE$, LocalTimeSubtractionPeriodOperator$.MODULE$, PeriodSubtractionLocalTimeOperator$.MODULE$, LocalTimeSubtractLocalTimeOperator$.MODULE$};
    public FunctionValue[] DivisionOpId = new FunctionValue[]{NumberDivisionOperator$.MODULE$};
    public FunctionValue[] MultiplicationOpId = new FunctionValue[]{NumberMultiplicationOperator$.MODULE$};
    public FunctionValue[] RightShiftOpId = new FunctionValue[]{DateTimeRightShiftOperator$.MODULE$};
    /**
     * Fifteen entries: all eight of ValueSelectorOpId, both of RangeSelectorOpId, and five more
     * (ObjectStringValue, ObjectIndex, ArrayIndex, StringIndex and ArrayStringValue selectors), so
     * 8 + 2 + 5 = 15. The same singleton objects appear in several arrays, so changing one such
     * operator affects every operator id that lists it.
     */
    public FunctionValue[] DynamicSelectorOpId = new FunctionValue[]{ObjectStringValueSelectorOperator$.MODULE$, ObjectNameValueSelectorOperator$.MODULE$, ObjectIndexSelectorOperator$.MODULE$, ArrayIndexSelectorOperator$.MODULE$, StringIndexSelectorOperator$.MODULE$, ArrayStringValueSelectorOperator$.MODULE$, ArrayNameValueSelectorOperator$.MODULE$, LocalDateValueSelectorOperator$.MODULE$, DateTimeValueSelectorOperator$.MODULE$, LocalDateTimeValueSelectorOperator$.MODULE$, TimeValueSelectorOperator$.MODULE$, LocalTimeValueSelectorOperator$.MODULE$, PeriodValueSelectorOperator$.MODULE$, ArrayRangeSelectorOperator$.MODULE$, StringRangeSelectorOperator$.MODULE$};
    public FunctionValue[] EqOpId = new FunctionValue[]{EqOperator$.MODULE$};
    public FunctionValue[] NotEqOpId = new FunctionValue[]{NotEqOperator$.MODULE$};
    public FunctionValue[] GreaterThanOpId = new FunctionValue[]{GreaterThanOperator$.MODULE$};
    public FunctionValue[] SchemaValueSelectorOpId = new FunctionValue[]{SchemaValueSelectorOperator$.MODULE$};
    /**
     * These eight entries keep the same relative order they have inside DynamicSelectorOpId.
     */
    public FunctionValue[] ValueSelectorOpId = new FunctionValue[]{ObjectNameValueSelectorOperator$.MODULE$, ArrayNameValueSelectorOperator$.MODULE$, LocalDateValueSelectorOperator$.MODULE$, DateTimeValueSelectorOperator$.MODULE$, LocalDateTimeValueSelectorOperator$.MODULE$, TimeValueSelectorOperator$.MODULE$, LocalTimeValueSelectorOperator$.MODULE$, PeriodValueSelectorOperator$.MODULE$};
    public FunctionValue[] FilterSelectorOpId = new FunctionValue[]{FilterSelectorOperator$.MODULE$};
    /**
     * Unlike the other entries, this implementation comes from the interpreted.node package rather
     * than runtime.operator. The array's element type still requires it to be a FunctionValue.
     */
    public FunctionValue[] MatchOpId = new FunctionValue[]{StringRegexMatchOpNode$.MODULE$};
    public FunctionValue[] SimilarOpId = new FunctionValue[]{SimilarOperator$.MODULE$};
    public FunctionValue[] RangeSelectorOpId = new FunctionValue[]{ArrayRangeSelectorOperator$.MODULE$, StringRangeSelectorOperator$.MODULE$};
    public FunctionValue[] LessThanOpId = new FunctionValue[]{LessThanOperator$.MODULE$};
    /**
     * NumberNumberLessOrEqualThanOperator is listed before the general LessOrEqualThanOperator. No
     * other relational array here has a number-specific entry, since the greater-than,
     * greater-or-equal and less-than arrays hold one implementation each.
     */
    public FunctionValue[] LessOrEqualThanOpId = new FunctionValue[]{NumberNumberLessOrEqualThanOperator$.MODULE$, LessOrEqualThanOperator$.MODULE$};
    public FunctionValue[] AsOpId = new FunctionValue[]{AsOperator$.MODULE$};
    public FunctionValue[] MinusOpId = new FunctionValue[]{NumberMinusOperator$.MODULE$};
    /**
     * The typeOf entry is taken from the core functions module rather than from an operator class.
     */
    public FunctionValue[] TypeOfOpId = new FunctionValue[]{TypeOfAnyFunctionValue$.MODULE$};
    public FunctionValue[] AllSchemaSelectorOpId = new FunctionValue[]{AllSchemaSelectorOperator$.MODULE$};
    public FunctionValue[] DescendantsSelectorOpId = new FunctionValue[]{DescendantsSelectorOperator$.MODULE$};
    public FunctionValue[] NotOpId = new FunctionValue[]{NotOperator$.MODULE$};
    /**
     * As in AttributeValueSelectorOpId and MultiAttributeValueSelectorOpId, the Array-prefixed
     * entry comes first; here the second entry has no type prefix in its name.
     */
    public FunctionValue[] AllAttributesSelectorOpId = new FunctionValue[]{ArrayAllAttributesSelectorOperator$.MODULE$, AllAttributesSelectorOperator$.MODULE$};
    public FunctionValue[] ReplaceOpId = new FunctionValue[]{ReplaceOperator$.MODULE$};

    /**
     * The constructor body is empty, since Java runs every field initializer above in textual
     * order before it. Calling it again builds a second, independent table that MODULE$ does not
     * refer to.
     */
    public SystemModule() {
    }
}
