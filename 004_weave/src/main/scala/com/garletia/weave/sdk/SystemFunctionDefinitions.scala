/*
 * Holds the function signatures the type system uses for the built-in operators and selectors.
 * Overloaded operators are built by overloadedBinaryFunction and overloadedUnaryFunction: an outer
 * signature with Any parameters and an Any result, and the concrete signatures kept in its
 * overloads. Selector overloads carry a resolver from this package, which computes the result type
 * from the actual argument types instead of the declared Any. The definitions are vals of one
 * object, so they are created in declaration order when the object is first accessed.
 */
package com.garletia.weave.sdk

import com.garletia.weave.ts._

object SystemFunctionDefinitions {

  /**
   * The outer lhs and rhs are typed Any so the wrapper accepts any pair, while the real typing
   * lives in overloads; name is wrapped in Some so callers pass a plain string.
   */
  def overloadedBinaryFunction(overloads : Seq[FunctionType], name : String) =
    FunctionType(Seq(FunctionTypeParameter("lhs", AnyType()), FunctionTypeParameter("rhs", AnyType())), AnyType(), overloads, name = Some(name))

  /**
   * The definitions the sdk gives an operator, as the overloads of one function; without any, the
   * operator takes and gives any type.
   */
  def sdkOperator(definitions : Seq[OpDefinition], name : String, operands : Int) =
    // Parameter names repeat the dollar sign, so two operands give $ and $$, and zero operands
    // give an empty range and no parameters. Each definition keeps its own parameter names and
    // types, and every overload is tagged with the operator name.
    FunctionType((1 to operands).map(index => FunctionTypeParameter("$" * index, AnyType())), AnyType(),
      definitions.map(definition => FunctionType(definition.params.map(param => FunctionTypeParameter(param.name, param.wtype)), definition.returnType, name = Some(name))), name = Some(name))

  /**
   * Unary form of the same wrapper: one Any parameter named lhs, an Any result, and the concrete
   * signatures in overloads.
   */
  def overloadedUnaryFunction(overloads : Seq[FunctionType], name : String) =
    FunctionType(Seq(FunctionTypeParameter("lhs", AnyType())), AnyType(), overloads, name = Some(name))

  /**
   * Any two values can be compared for equality, so this is declared directly with no overloads
   * list; one definition serves both == and !=, as its name records.
   */
  val equality = FunctionType(Seq(FunctionTypeParameter("lhs", AnyType()), FunctionTypeParameter("rhs", AnyType())), BooleanType(), name = Some("Equality == !="))
  //TODO: fix return type? better infer based on actual types?
  val comparator = FunctionType(Seq(FunctionTypeParameter("lhs", AnyType()), FunctionTypeParameter("rhs", AnyType())), BooleanType(), name = Some("Comparator >= <= > <"))

  /**
   * Both operands must be Boolean, and one signature covers both AND and OR.
   */
  val booleanOps = FunctionType(Seq(FunctionTypeParameter("lhs", BooleanType()), FunctionTypeParameter("rhs", BooleanType())), BooleanType(), name = Some("Logical Operator AND/OR"))

  /**
   * Multiplication is typed for Number operands only; it has no date or period overloads of the
   * kind + and - have.
   */
  val multiply = FunctionType(Seq(FunctionTypeParameter("lhs", NumberType()), FunctionTypeParameter("rhs", NumberType())), NumberType(), name = Some("*"))

  /**
   * Same Number-only shape as multiply.
   */
  val divide = FunctionType(Seq(FunctionTypeParameter("lhs", NumberType()), FunctionTypeParameter("rhs", NumberType())), NumberType(), name = Some("/"))

  /**
   * Typed like a cast: lhs can be anything, the rhs is a type operand, and the result is that
   * operand's type.
   */
  val asDefinition : FunctionType = {
    // One TypeParameter instance is shared by the rhs TypeType(T) and the return type, so binding
    // T from the operand fixes the result; for example, x as String gives String.
    val typeParameter: TypeParameter = TypeParameter("T")
    FunctionType(Seq(FunctionTypeParameter("lhs", AnyType()), FunctionTypeParameter("rhs", TypeType(typeParameter))), typeParameter,name = Some("as"))
  }

  /**
   * The operand is a type or a trait. With a type, the Boolean result is refined by
   * IsCustomTypeResolver, which checks whether lhs can be assigned to the type operand.
   */
  val isDefinition : FunctionType = {
    // Only the TypeType overload has a resolver; a trait operand keeps the declared BooleanType
    // with no known value.
    overloadedBinaryFunction(Seq(
      FunctionType(Seq(FunctionTypeParameter("lhs", AnyType()), FunctionTypeParameter("rhs", TypeType(AnyType()))), BooleanType(),
        resolver = Some(IsCustomTypeResolver)),
      FunctionType(Seq(FunctionTypeParameter("lhs", AnyType()), FunctionTypeParameter("rhs", TraitType())), BooleanType())
    ), name = "is")
  }

  /**
   * Unary selector with one overload for objects and one for arrays; both declare Array<Any> and
   * let DescendantsSelectorTypeResolver compute the element type.
   */
  val descendantsSelectorOps : FunctionType = {
    overloadedUnaryFunction(
      Seq(
        FunctionType(Seq(FunctionTypeParameter("lhs", ObjectType(Seq()))), ArrayType(AnyType()), resolver = Some(DescendantsSelectorTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(AnyType()))), ArrayType(AnyType()), resolver = Some(DescendantsSelectorTypeResolver))
      ), name = "Descendant Selector"
    )
  }

  /**
   * Has no overloads and no resolver, so the schema selector always types as Any.
   */
  val schemaSelector = FunctionType(Seq(FunctionTypeParameter("lhs",AnyType()), FunctionTypeParameter("rhs", NameType())), AnyType(), name = Some("Schema Selector"))
  
  /**
   * Four overloads cross an array or Any left side with a name or string right side. All share one
   * resolver whose base turns a string into a NameType, so the string and name forms type alike.
   */
  val attributeSelectorOps = overloadedBinaryFunction(
      Seq(
        FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(AnyType())), FunctionTypeParameter("rhs", NameType())), AnyType(), resolver = Some(AttributeSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(AnyType())), FunctionTypeParameter("rhs", StringType())), AnyType(), resolver = Some(AttributeSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", AnyType()), FunctionTypeParameter("rhs", NameType())), AnyType(), resolver = Some(AttributeSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", AnyType()), FunctionTypeParameter("rhs", StringType())), AnyType(), resolver = Some(AttributeSelectorCustomTypeResolver))
    ), name = "Attribute Selector")

  /**
   * Same four-way grid as attribute selection, but the resolver always returns an array of the
   * unified matches.
   */
  val multiAttributeSelectorOps = overloadedBinaryFunction(
      Seq(
        FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(AnyType())), FunctionTypeParameter("rhs", NameType())), AnyType(), resolver = Some(MultiAttributeSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(AnyType())), FunctionTypeParameter("rhs", StringType())), AnyType(), resolver = Some(MultiAttributeSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", AnyType()), FunctionTypeParameter("rhs", NameType())), AnyType(), resolver = Some(MultiAttributeSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", AnyType()), FunctionTypeParameter("rhs", StringType())), AnyType(), resolver = Some(MultiAttributeSelectorCustomTypeResolver))
      ), name = "Multi Attribute Selector")

  /**
   * Object and array left sides use ValueSelectorCustomTypeResolver for their result. The six
   * date, time and period overloads take only a name and declare Number with no resolver, so
   * selecting a field of a date types as Number.
   */
  val valueSelectorOps = overloadedBinaryFunction(
      Seq(
        FunctionType(Seq(FunctionTypeParameter("lhs", ObjectType(Seq())), FunctionTypeParameter("rhs", NameType())), AnyType(), resolver = Some(ValueSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", ObjectType(Seq())), FunctionTypeParameter("rhs", StringType())), AnyType(), resolver = Some(ValueSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(AnyType())), FunctionTypeParameter("rhs", NameType())), AnyType(), resolver = Some(ValueSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(AnyType())), FunctionTypeParameter("rhs", StringType())), AnyType(), resolver = Some(ValueSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", LocalDateType()), FunctionTypeParameter("rhs", NameType())), NumberType()),
        FunctionType(Seq(FunctionTypeParameter("lhs", DateTimeType()), FunctionTypeParameter("rhs", NameType())), NumberType()),
        FunctionType(Seq(FunctionTypeParameter("lhs", LocalDateTimeType()), FunctionTypeParameter("rhs", NameType())), NumberType()),
        FunctionType(Seq(FunctionTypeParameter("lhs", TimeType()), FunctionTypeParameter("rhs", NameType())), NumberType()),
        FunctionType(Seq(FunctionTypeParameter("lhs", LocalTimeType()), FunctionTypeParameter("rhs", NameType())), NumberType()),
        FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()), FunctionTypeParameter("rhs", NameType())), NumberType())
      ), name = "Value Selector"
    )

  /**
   * Only object and array left sides are typed; unlike the single value selector, this one has no
   * date or period overloads.
   */
  val multiValueSelectorOps = overloadedBinaryFunction(
      Seq(
        FunctionType(Seq(FunctionTypeParameter("lhs", ObjectType(Seq())), FunctionTypeParameter("rhs", NameType())), AnyType(), resolver = Some(MultiValueSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", ObjectType(Seq())), FunctionTypeParameter("rhs", StringType())), AnyType(), resolver = Some(MultiValueSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(AnyType())), FunctionTypeParameter("rhs", NameType())), AnyType(), resolver = Some(MultiValueSelectorCustomTypeResolver)),
        FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(AnyType())), FunctionTypeParameter("rhs", StringType())), AnyType(), resolver = Some(MultiValueSelectorCustomTypeResolver))
      ), name = "Multi Value Selector"
    )

  /**
   * Slicing keeps the container's type: Array<T> with a Range gives Array<T>, and a String gives a
   * String.
   */
  val rangeSelectorOps = overloadedBinaryFunction(
    Seq(
      FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(TypeParameter("T"))), FunctionTypeParameter("rhs", RangeType())), ArrayType(TypeParameter("T"))),
      FunctionType(Seq(FunctionTypeParameter("lhs", StringType()), FunctionTypeParameter("rhs", RangeType())), StringType())
    ), name = "Range Selector"
  )

  /**
   * Indexing by Number: a String gives a String, Array<T> gives the element type T, and a Range
   * gives a Number.
   */
  val indexSelectorOps = overloadedBinaryFunction(
    Seq(
      FunctionType(Seq(FunctionTypeParameter("lhs", StringType()), FunctionTypeParameter("rhs", NumberType())), StringType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(TypeParameter("T"))), FunctionTypeParameter("rhs", NumberType())), TypeParameter("T")),
      FunctionType(Seq(FunctionTypeParameter("lhs", RangeType()), FunctionTypeParameter("rhs", NumberType())), NumberType())
    ), name = "Index Selector"
  )

  /**
   * Merges the value, range and index overloads, in that order, into one selector. It reads three
   * vals declared above it, so it must stay below them; an object val read before its initialiser
   * runs is still null.
   */
  val dynamicSelectorOps = overloadedBinaryFunction(valueSelectorOps.overloads ++ rangeSelectorOps.overloads ++ indexSelectorOps.overloads, name = "selector")

  /**
   * The predicate gets an element of type T and a Number second argument and must return a
   * Boolean; the result is typed as an array of T.
   */
  val filterSelector = FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(TypeParameter("T"))), FunctionTypeParameter("rhs", FunctionType(Seq(FunctionTypeParameter("lhs", TypeParameter("T")), FunctionTypeParameter("rhs", NumberType())), BooleanType()))),
    ArrayType(TypeParameter("T")), name = Some("Filter Selector"))

  /**
   * Number plus Number, a date or time plus Period in either order, and adding an element to an
   * array from either side.
   */
  val addition = {
    // The last two overloads append or prepend an element: Number + Array<String> is declared as
    // Array<Number | String>, the union of the element type and the array's element type.
    val plusOverloads = Seq(
      FunctionType(Seq(FunctionTypeParameter("lhs", NumberType()),
        FunctionTypeParameter("rhs", NumberType())),
        NumberType(), name = Some("+")),
      FunctionType(Seq(FunctionTypeParameter("lhs", LocalDateType()),
        FunctionTypeParameter("rhs", PeriodType())),
        LocalDateType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()),
        FunctionTypeParameter("rhs", LocalDateType())),
        LocalDateType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", LocalDateTimeType()),
        FunctionTypeParameter("rhs", PeriodType())),
        LocalDateTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()),
        FunctionTypeParameter("rhs", LocalDateTimeType())),
        LocalDateTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", DateTimeType()),
        FunctionTypeParameter("rhs", PeriodType())),
        DateTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()),
        FunctionTypeParameter("rhs", DateTimeType())),
        DateTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", TimeType()),
        FunctionTypeParameter("rhs", PeriodType())),
        TimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()),
        FunctionTypeParameter("rhs", TimeType())),
        TimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", LocalTimeType()),
        FunctionTypeParameter("rhs", PeriodType())),
        LocalTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()),
        FunctionTypeParameter("rhs", LocalTimeType())),
        LocalTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", TypeParameter("E")),
        FunctionTypeParameter("rhs", ArrayType(TypeParameter("T")))),
        ArrayType(UnionType(Seq(TypeParameter("E"), TypeParameter("T"))))),
      FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(TypeParameter("T"))),
        FunctionTypeParameter("rhs", TypeParameter("E"))),
        ArrayType(UnionType(Seq(TypeParameter("T"), TypeParameter("E")))))
    )
    // Wraps the overloads in the Any-typed binary outer signature under the name +.
    overloadedBinaryFunction(plusOverloads, "+")
  }

  /**
   * Subtraction: Number minus Number, an object minus a key given as a name or string, an array
   * minus any value keeping Array<T>, a date or time with Period in either order, and two values
   * of the same date or time type giving a Period.
   */
  val minusOps = {
    // Both object overloads declare ObjectType and defer the exact result to
    // ObjectSubtractionTypeResolver; the array overload accepts any rhs and keeps the element type
    // T.
    val minusOverloads = Seq(
      FunctionType(Seq(FunctionTypeParameter("lhs", NumberType()),
        FunctionTypeParameter("rhs", NumberType())),
        NumberType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", ObjectType()),
        FunctionTypeParameter("rhs", NameType())),
        ObjectType(), resolver = Some(ObjectSubtractionTypeResolver)),
      FunctionType(Seq(FunctionTypeParameter("lhs", ObjectType()),
        FunctionTypeParameter("rhs", StringType())),
        ObjectType(), resolver = Some(ObjectSubtractionTypeResolver)),
      FunctionType(Seq(FunctionTypeParameter("lhs", ArrayType(TypeParameter("T"))),
        FunctionTypeParameter("rhs", AnyType())),
        ArrayType(TypeParameter("T"))),
      FunctionType(Seq(FunctionTypeParameter("lhs", LocalDateType()),
        FunctionTypeParameter("rhs", LocalDateType())),
        PeriodType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", LocalDateType()),
        FunctionTypeParameter("rhs", PeriodType())),
        LocalDateType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()),
        FunctionTypeParameter("rhs", LocalDateType())),
        LocalDateType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", LocalDateTimeType()),
        FunctionTypeParameter("rhs", PeriodType())),
        LocalDateTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()),
        FunctionTypeParameter("rhs", LocalDateTimeType())),
        LocalDateTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", DateTimeType()),
        FunctionTypeParameter("rhs", PeriodType())),
        DateTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()),
        FunctionTypeParameter("rhs", DateTimeType())),
        DateTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", TimeType()),
        FunctionTypeParameter("rhs", PeriodType())),
        TimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()),
        FunctionTypeParameter("rhs", TimeType())),
        TimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", LocalTimeType()),
        FunctionTypeParameter("rhs", PeriodType())),
        LocalTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", PeriodType()),
        FunctionTypeParameter("rhs", LocalTimeType())),
        LocalTimeType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", LocalDateTimeType()),
        FunctionTypeParameter("rhs", LocalDateTimeType())),
        PeriodType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", DateTimeType()),
        FunctionTypeParameter("rhs", DateTimeType())),
        PeriodType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", TimeType()),
        FunctionTypeParameter("rhs", TimeType())),
        PeriodType()),
      FunctionType(Seq(FunctionTypeParameter("lhs", LocalTimeType()),
        FunctionTypeParameter("rhs", LocalTimeType())),
        PeriodType())
    )
    // Registered under the name -, which it shares with minusUnary.
    overloadedBinaryFunction(minusOverloads, "-")
  }

  /**
   * Takes any left side and declares a plain ObjectType(), with no resolver to refine it.
   */
  val allSchemaSelector: FunctionType = FunctionType(Seq(FunctionTypeParameter("lhs", AnyType())), ObjectType(), name = Some("All Schema Selector"))

  /**
   * Same shape as allSchemaSelector: any left side and an ObjectType result.
   */
  val allAttributes: FunctionType = FunctionType(Seq(FunctionTypeParameter("lhs", AnyType())), ObjectType(), name = Some("All Attribute Selector"))

  /**
   * Any left side gives a NamespaceType.
   */
  val namespaceSelector: FunctionType = FunctionType(Seq(FunctionTypeParameter("lhs", AnyType())), NamespaceType(), name = Some("Namespace Selector"))

  /**
   * Unary minus, typed for Number only, under the same name as the binary minus.
   */
  val minusUnary: FunctionType = FunctionType(Seq(FunctionTypeParameter("lhs", NumberType())), NumberType(), name = Some("-"))

  /**
   * Boolean in, Boolean out.
   */
  val notUnary: FunctionType = FunctionType(Seq(FunctionTypeParameter("lhs", BooleanType())), BooleanType(), name = Some("not"))

  /**
   * Typed only for a DateTime left side and a TimeZone right side, giving a DateTime.
   */
  val rightShift: FunctionType = FunctionType(Seq(FunctionTypeParameter("lhs", DateTimeType()), FunctionTypeParameter("rhs", TimeZoneType())), DateTimeType(), name = Some(">>>"))
}
