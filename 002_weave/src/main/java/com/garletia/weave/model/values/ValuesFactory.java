/*
 * Builds Weave values from plain Java inputs through static methods, each delegating to a Scala
 * companion object reached through its MODULE$ singleton. Where a companion's apply takes a
 * location and a schema, the factory passes the two private helpers' results, so those values
 * carry no source location and no schema. Date, time, URI and number inputs are parsed from
 * strings here, so malformed text fails at construction with the parser's exception. The operator
 * helpers pull the implementation list out of an operator's tuple, and binaryOp pairs such a list
 * with two operands in an OperatorDispatcher.
 */
package com.garletia.weave.model.values;

import com.garletia.weave.engine.OperatorDispatcher;
import com.garletia.weave.engine.ast.BinaryOperator;
import com.garletia.weave.engine.ast.math.AdditionOperator$;
import com.garletia.weave.engine.ast.math.SubtractionOperator$;
import com.garletia.weave.engine.ast.relational.LessEqualOperator$;
import com.garletia.weave.model.capabilities.UnknownLocationCapable$;
import com.garletia.weave.model.structure.KeyValuePair;
import com.garletia.weave.model.structure.NameSeq;
import com.garletia.weave.model.structure.NameValuePair;
import com.garletia.weave.model.structure.NameValuePair$;
import com.garletia.weave.model.structure.Namespace;
import com.garletia.weave.model.structure.Namespace$;
import com.garletia.weave.model.structure.QualifiedName;
import com.garletia.weave.model.structure.schema.Schema;
import com.garletia.weave.model.traits.Trait$;

import java.net.URI;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.OffsetTime;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import scala.Option;
import scala.Some$;
import scala.collection.Seq;

import spire.math.Number$;

/**
 * Factory en easily create Weave {@link Value}
 */
public class ValuesFactory {

  /**
   * One placeholder serves both as the location-capable constructor argument and, through
   * location(), as the plain location given to traits.
   */
  private static UnknownLocationCapable$ noLocation() {
    return UnknownLocationCapable$.MODULE$;
  }

  /**
   * Passed as the schema argument throughout; an empty Option means no schema is attached.
   */
  private static Option<Value<Schema>> emptySchema() {
    return Option.empty();
  }

  public static DynamicObjectValue dynamicObject() {
    return new DynamicObjectValue(noLocation());
  }

  /**
   * Takes pair values that are already built; keyValuePair and key produce them.
   */
  public static ObjectValue staticObject(Value<KeyValuePair>... kvps) {
    return ObjectValue$.MODULE$.apply(kvps);
  }

  /**
   * The key and value are first joined into a KeyValuePair, then that pair is lifted into a value.
   */
  public static <T> KeyValuePairValue keyValuePair(KeyValue keyValue, Value<T> value) {
    final KeyValuePair kvp = KeyValuePair.apply(keyValue, value);
    return KeyValuePairValue$.MODULE$.apply(kvp, noLocation(), emptySchema());
  }

  public static KeyValue key(String key) {
    return KeyValue$.MODULE$.apply(key);
  }

  /**
   * Attributes are wrapped in Some; the overload below passes an empty Option, so only this form
   * gives a key attributes.
   */
  public static KeyValue key(QualifiedName key, Value<NameSeq> attrs) {
    return KeyValue$.MODULE$.apply(key, Some$.MODULE$.apply(attrs), noLocation(), emptySchema());
  }

  public static KeyValue key(QualifiedName key) {
    return KeyValue$.MODULE$.apply(key, Option.empty(), noLocation(), emptySchema());
  }

  /**
   * Takes pair values built by attr, each a name from attrName joined to a value.
   */
  public static AttributesValue staticAttrs(NameValuePairValue... nvps) {
    return AttributesValue$.MODULE$.apply(nvps);
  }

  public static DynamicAttributesValue dynamicAttrs() {
    return new DynamicAttributesValue(noLocation());
  }

  public static NameValue attrName(QualifiedName name) {
    return NameValue$.MODULE$.apply(name, noLocation(), emptySchema());
  }

  public static NameValuePairValue attr(NameValue name, Value<?> value) {
    NameValuePair qName = NameValuePair$.MODULE$.apply(name, value);
    return NameValuePairValue$.MODULE$.apply(qName, noLocation(), emptySchema());
  }

  /**
   * The namespace is wrapped in Some; qName(String) leaves it empty.
   */
  public static QualifiedName qName(String name, Namespace ns) {
    return QualifiedName.apply(name, Some$.MODULE$.apply(ns));
  }

  public static QualifiedName qName(String name) {
    return QualifiedName.apply(name, Option.empty());
  }

  public static Namespace namespace(String prefix, String uri) {
    return Namespace$.MODULE$.apply(prefix, uri);
  }

  public static ArrayValue staticArray(Value<?>... value) {
    return ArrayValue$.MODULE$.apply(value);
  }

  public static DynamicArrayValue dynamicArray() {
    return new DynamicArrayValue(noLocation());
  }

  public static StringValue string(String str) {
    return StringValue$.MODULE$.apply(str, noLocation(), emptySchema());
  }

  /**
   * The text is parsed by spire's Number apply before the private overload wraps it, so "3"
   * becomes a spire Number and then a NumberValue.
   */
  public static NumberValue number(String num) {
    return number(Number$.MODULE$.apply(num));
  }

  public static BooleanValue booleanTrue() {
    return BooleanValue$.MODULE$.TRUE_BOOL();
  }

  public static BooleanValue booleanFalse() {
    return BooleanValue$.MODULE$.FALSE_BOOL();
  }

  private static NumberValue number(spire.math.Number number) {
    return NumberValue$.MODULE$.apply(number);
  }

  public static RegexValue regex(String regex) {
    return RegexValue$.MODULE$.apply(regex, noLocation(), emptySchema());
  }

  /**
   * ZonedDateTime.parse expects ISO text with an offset and optional zone id, and throws
   * DateTimeParseException otherwise.
   */
  public static DateTimeValue dateTime(String dateTime) {
    return DateTimeValue$.MODULE$.apply(ZonedDateTime.parse(dateTime), noLocation(), emptySchema());
  }

  /**
   * Accepts only date and time with no offset or zone.
   */
  public static LocalDateTimeValue localDateTime(String localDateTime) {
    return LocalDateTimeValue$.MODULE$.apply(LocalDateTime.parse(localDateTime), noLocation(), emptySchema());
  }

  /**
   * Needs a time with an offset but no date.
   */
  public static TimeValue time(String time) {
    return TimeValue$.MODULE$.apply(OffsetTime.parse(time), noLocation(), emptySchema());
  }

  /**
   * URI.create throws IllegalArgumentException when the text breaks URI syntax.
   */
  public static UriValue uri(String uri) {
    return UriValue$.MODULE$.apply(URI.create(uri), noLocation(), emptySchema());
  }

  /**
   * The raw string goes to the companion unparsed, unlike the date and time factories above.
   */
  public static TimeZoneValue timeZone(String timeZone) {
    return TimeZoneValue$.MODULE$.apply(timeZone, noLocation(), emptySchema());
  }

  public static PeriodValue period(String period) {
    return PeriodValue$.MODULE$.apply(period, noLocation(), emptySchema());
  }

  /**
   * Gets the plain string, while the two week and ordinal variants below parse to a LocalDate
   * first.
   */
  public static LocalDateValue localDate(String localDate) {
    return LocalDateValue$.MODULE$.apply(localDate, noLocation(), emptySchema());
  }

  /**
   * ISO week-date text gives year, week number and day of week, yet the result is the same
   * LocalDateValue type as localDate.
   */
  public static LocalDateValue localWeekDate(String localDate) {
    return LocalDateValue$.MODULE$.apply(LocalDate.parse(localDate, DateTimeFormatter.ISO_WEEK_DATE), noLocation(), emptySchema());
  }

  /**
   * ISO ordinal text gives year and day of year.
   */
  public static LocalDateValue localOrdinalDate(String localDate) {
    return LocalDateValue$.MODULE$.apply(LocalDate.parse(localDate, DateTimeFormatter.ISO_ORDINAL_DATE), noLocation(), emptySchema());
  }

  public static LocalTimeValue localTime(String localTime) {
    return LocalTimeValue$.MODULE$.apply(LocalTime.parse(localTime), noLocation(), emptySchema());
  }

  /**
   * The trait itself also gets its location from the no-location placeholder.
   */
  public static TraitValue trait(String str) {
    return TraitValue$.MODULE$.apply(Trait$.MODULE$.apply(str, noLocation().location()), noLocation(), emptySchema());
  }

  /**
   * Returns the NullValue singleton itself rather than a new instance.
   */
  public static NullValue _null() {
    return NullValue$.MODULE$;
  }

  public static FunctionValue function2(WeaveFunction2 function2) {
    return WeaveFunction2$.MODULE$.apply(function2);
  }

  public static FunctionValue function1(WeaveFunction1 function1) {
    return WeaveFunction1$.MODULE$.apply(function1);
  }

  /**
   * @return Addition operation
   */
  public static Seq<BinaryOperator> additionOp() {
    // operator() returns a tuple whose second element holds the implementations; from Java that
    // element is untyped, hence the cast.
    return (Seq<BinaryOperator>) AdditionOperator$.MODULE$.operator()._2();
  }

  /**
   * @return Subtraction operation
   */
  public static Seq<BinaryOperator> subtractionOp() {
    return (Seq<BinaryOperator>) SubtractionOperator$.MODULE$.operator()._2();
  }

  /**
   * @return Less or Equal operation
   */
  public static Seq<BinaryOperator> lessEq() {
    return (Seq<BinaryOperator>) LessEqualOperator$.MODULE$.operator()._2();
  }

  /**
   * Constructs an {@link OperatorDispatcher} to execute binary operations.
   *
   * @param ops          Available implementations to perform.
   * @param opIdentifier A string used to identify the operation if required.
   * @param lhs          First {@link Value} of the operation
   * @param rhs          Second {@link Value} of the operation
   * @return an {@link OperatorDispatcher} configured with the given ops, opIdentifier, lhs and rhs.
   */
  public static OperatorDispatcher binaryOp(Seq<BinaryOperator> ops, String opIdentifier, Value lhs, Value rhs) {
    // The operands go into the array in lhs, rhs order, the order the dispatcher receives them;
    // the last constructor argument is passed as null.
    return new OperatorDispatcher(opIdentifier, new Value[]{lhs, rhs}, ops, null);
  }
}
