/*
 * Declares the built-in operator signatures as BinaryOperator, UnaryOperator and TernaryOperator
 * entries, each giving operand types, a result type and sometimes a resolver that computes the
 * result type instead. The private groups are joined into one list per arity, and the three lookup
 * overrides filter those lists by operator name. A lookup can therefore return several overloads
 * for one symbol, in the order the groups and entries are written, or an empty sequence when
 * nothing matches.
 */
package com.garletia.weave.sdk

import com.garletia.weave.grammar.{AsOpId, IsOpId, SubtractionOpId, TypeOfOpId}
import com.garletia.weave.ts._

object SystemExtension extends Extension {

  /**
   * Each date/time type is listed in both operand orders, so a Period matches on either side. For
   * arrays, `1 + ["a"]` binds E to Number and T to String and gives an Array of the union of the
   * two.
   */
  private val plusOps: Seq[OpDefinition] = Seq(
    BinaryOperator("+", NumberType(), NumberType(), NumberType()),

    //LocalDate operations
    BinaryOperator("+", LocalDateType(), PeriodType(), LocalDateType()),
    BinaryOperator("+", PeriodType(), LocalDateType(), LocalDateType()),

    //LocalDateTime operations
    BinaryOperator("+", LocalDateTimeType(), PeriodType(), LocalDateTimeType()),
    BinaryOperator("+", PeriodType(), LocalDateTimeType(), LocalDateTimeType()),

    //DateTime operations
    BinaryOperator("+", DateTimeType(), PeriodType(), DateTimeType()),
    BinaryOperator("+", PeriodType(), DateTimeType(), DateTimeType()),

    //Time operations
    BinaryOperator("+", TimeType(), PeriodType(), TimeType()),
    BinaryOperator("+", PeriodType(), TimeType(), TimeType()),

    //LocalTime operations
    BinaryOperator("+", LocalTimeType(), PeriodType(), LocalTimeType()),
    BinaryOperator("+", PeriodType(), LocalTimeType(), LocalTimeType()),

    //Array operations
    BinaryOperator("+", TypeParameter("E"), ArrayType(TypeParameter("T")), ArrayType(UnionType(Seq(TypeParameter("E"), TypeParameter("T"))))),
    BinaryOperator("+", ArrayType(TypeParameter("T")), TypeParameter("E"), ArrayType(UnionType(Seq(TypeParameter("T"), TypeParameter("E")))))
  )

  private val mathOperators: Seq[OpDefinition] = Seq(
    BinaryOperator("*", NumberType(), NumberType(), NumberType()),
    BinaryOperator("/", NumberType(), NumberType(), NumberType())
  )

  /**
   * Object minus name hands its result type to ObjectSubtractionTypeResolver rather than the
   * declared ObjectType. Array minus any value keeps the array's own element type T. Two
   * LocalDates subtract to a Period, as do two values of the other date/time types listed at the
   * end.
   */
  private val minusOps: Seq[OpDefinition] = Seq(
    BinaryOperator(SubtractionOpId, NumberType(), NumberType(), NumberType()),
      BinaryOperator(SubtractionOpId, ObjectType(), NameType(), ObjectType(), ObjectSubtractionTypeResolver),
      BinaryOperator(SubtractionOpId, ArrayType(TypeParameter("T")), AnyType(), ArrayType(TypeParameter("T"))),

    //LocalDate operations
    BinaryOperator(SubtractionOpId, LocalDateType(), LocalDateType(), PeriodType()),
    BinaryOperator(SubtractionOpId, LocalDateType(), PeriodType(), LocalDateType()),
    BinaryOperator(SubtractionOpId, PeriodType(), LocalDateType(), LocalDateType()),

    //LocalDateTime operations
    BinaryOperator(SubtractionOpId, LocalDateTimeType(), PeriodType(), LocalDateTimeType()),
    BinaryOperator(SubtractionOpId, PeriodType(), LocalDateTimeType(), LocalDateTimeType()),

    //DateTime operations
    BinaryOperator(SubtractionOpId, DateTimeType(), PeriodType(), DateTimeType()),
    BinaryOperator(SubtractionOpId, PeriodType(), DateTimeType(), DateTimeType()),

    //Time operations
    BinaryOperator(SubtractionOpId, TimeType(), PeriodType(), TimeType()),
    BinaryOperator(SubtractionOpId, PeriodType(), TimeType(), TimeType()),

    //LocalTime operations
    BinaryOperator(SubtractionOpId, LocalTimeType(), PeriodType(), LocalTimeType()),
    BinaryOperator(SubtractionOpId, PeriodType(), LocalTimeType(), LocalTimeType()),

    //Differences between values of the same type give a Period
    BinaryOperator(SubtractionOpId, LocalDateTimeType(), LocalDateTimeType(), PeriodType()),
    BinaryOperator(SubtractionOpId, DateTimeType(), DateTimeType(), PeriodType()),
    BinaryOperator(SubtractionOpId, TimeType(), TimeType(), PeriodType()),
    BinaryOperator(SubtractionOpId, LocalTimeType(), LocalTimeType(), PeriodType())
  )

  /**
   * Only DateTime with a TimeZone on the right has a `>>` signature here.
   */
  private val rightShift: Seq[OpDefinition] = Seq(
    BinaryOperator(">>", DateTimeType(), TimeZoneType(), DateTimeType())
  )

  /**
   * Both operands are AnyType, so any pair of types matches these and the result is always
   * Boolean.
   */
  private val comparators: Seq[OpDefinition] = Seq(
    BinaryOperator(">", AnyType(), AnyType(), BooleanType()),
    BinaryOperator(">=", AnyType(), AnyType(), BooleanType()),
    BinaryOperator("<", AnyType(), AnyType(), BooleanType()),
    BinaryOperator("<=", AnyType(), AnyType(), BooleanType()),
    BinaryOperator("==", AnyType(), AnyType(), BooleanType()),
    BinaryOperator("!=", AnyType(), AnyType(), BooleanType()),
    BinaryOperator("~=", AnyType(), AnyType(), BooleanType())
  )

  private val booleanOps: Seq[OpDefinition] = Seq(
    BinaryOperator("and", BooleanType(), BooleanType(), BooleanType()),
    BinaryOperator("or", BooleanType(), BooleanType(), BooleanType())
  )

  /**
   * For `as`, the right operand's TypeType(T) passes T through as the result. The two `is` entries
   * differ only in the right operand, TypeType or TraitType. Both use IsOpTypeResolver, which can
   * give a valued Boolean.
   */
  private val typeCheckOps: Seq[OpDefinition] = Seq(
    BinaryOperator(AsOpId, AnyType(), TypeType(TypeParameter("T")), TypeParameter("T")),
    BinaryOperator(IsOpId, AnyType(), TypeType(AnyType()), BooleanType(), IsOpTypeResolver),
    BinaryOperator(IsOpId, AnyType(), TraitType(), BooleanType(), IsOpTypeResolver)
  )

  /**
   * Selector operators come first, then the groups in this order, and lookups return matches in
   * that same order.
   */
  val systemBinaryOperators: Seq[OpDefinition] = {
    ValueSelectorOps.selectorOps ++ mathOperators ++ plusOps ++ minusOps ++ typeCheckOps ++ rightShift ++ comparators ++ booleanOps
  }

  /**
   * Unary minus and `not` keep their operand type. The typeOf entry wraps its operand type T in
   * TypeType(T).
   */
  val systemUnaryOperators: Seq[OpDefinition] = Seq(
    UnaryOperator("-", NumberType(), NumberType()),
    UnaryOperator("not", BooleanType(), BooleanType()),
    UnaryOperator(TypeOfOpId, TypeParameter("T"), TypeType(TypeParameter("T")))
  ) ++ ValueSelectorOps.descendantsSelectorOps

  /**
   * `replace` takes a String, a Regex and a third operand labelled "with". That operand is a
   * function of `$` (Array of String) and `$$` (Number) that returns a String.
   */
  val systemTernaryOperators: Seq[OpDefinition] = Seq(
    TernaryOperator("replace",
      first = StringType(),
      second = RegexType(),
      thirdParameter = ("with", FunctionType(Seq(FunctionTypeParameter("$", ArrayType(StringType())), FunctionTypeParameter("$$", NumberType())), StringType())),
      returnType = StringType())
  )

  /**
   * Matches on the operator's name string, so a symbol like "+" returns every overload in the
   * list.
   */
  override def binaryOpDefinitionsWith(identifier: String): Seq[OpDefinition] = systemBinaryOperators.filter(op => op.name.name == identifier)

  override def ternaryOpDefinitionsWith(identifier: String): Seq[OpDefinition] = systemTernaryOperators.filter(op => op.name.name == identifier)

  override def unaryOpDefinitionsWith(identifier: String): Seq[OpDefinition] = systemUnaryOperators.filter(op => op.name.name == identifier)

  override def name: String = "_sys"
}
