/*
 * Defines operator identifiers that each carry a display name, grouped by arity (unary, binary,
 * ternary) and by origin. User-defined identifiers are case classes, so two with the same name are
 * equal. Built-in identifiers are singleton objects, compared by identity rather than by name. The
 * system classes and the built-in ternary class are sealed, so their subclasses must live in this
 * file and pattern matches over them can be checked for exhaustiveness.
 */
package com.garletia.weave.grammar

trait OpIdentifier {
  val name: String
}

trait UnaryOpIdentifier extends OpIdentifier

trait BinaryOpIdentifier extends OpIdentifier

trait TernaryOpIdentifier extends OpIdentifier

case class UserDefinedUnaryOpIdentifier(override val name: String) extends UnaryOpIdentifier

case class UserDefinedBinaryOpIdentifier(override val name: String) extends BinaryOpIdentifier

case class UserDefinedTernaryOpIdentifier(override val name: String) extends TernaryOpIdentifier

/**
 * The name is fixed here once as a constructor val; every subclass below just forwards its
 * argument to it.
 */
abstract class BuiltInOpIdentifier(val name: String) extends OpIdentifier

/**
 * Unlike the sealed system classes, this class and the binary one below can be extended outside
 * this file.
 */
abstract class BuiltInUnaryOpIdentifier(name: String) extends BuiltInOpIdentifier(name) with UnaryOpIdentifier

abstract class BuiltInBinaryOpIdentifier(name: String) extends BuiltInOpIdentifier(name) with BinaryOpIdentifier

sealed abstract class SystemUnaryOpIdentifier(name: String) extends BuiltInOpIdentifier(name) with UnaryOpIdentifier

sealed abstract class SystemBinaryOpIdentifier(name: String) extends BuiltInOpIdentifier(name) with BinaryOpIdentifier

sealed abstract class BuiltInTernaryOpIdentifier(name: String) extends BuiltInOpIdentifier(name) with TernaryOpIdentifier

/**
 * Selector names are descriptive labels, some with the syntax in parentheses, rather than the bare
 * token.
 */
object RangeSelectorOpId extends SystemBinaryOpIdentifier("Range Selector")
object FilterSelectorOpId extends SystemBinaryOpIdentifier("Filter Selector ([?()])")
object DynamicSelectorOpId extends SystemBinaryOpIdentifier("Dynamic Selector")
object AllAttributesSelectorOpId extends SystemUnaryOpIdentifier("All Attribute Selector (.@)")
object AttributeValueSelectorOpId extends SystemBinaryOpIdentifier("Attribute selector (.@)")
object AllSchemaSelectorOpId extends SystemUnaryOpIdentifier("All Schema Selector (.^)")
object DescendantsSelectorOpId extends SystemUnaryOpIdentifier("Descendants Selector ..")
object MultiValueSelectorOpId extends SystemBinaryOpIdentifier("MultiValue Selector (.*)")
object MultiAttributeValueSelectorOpId extends SystemBinaryOpIdentifier(".*@")
object SchemaValueSelectorOpId extends SystemBinaryOpIdentifier("Schema Value Selector (.^)")
object ValueSelectorOpId extends SystemBinaryOpIdentifier("Value Selector")

/**
 * From here, most names are the literal operator token or keyword.
 */
object AdditionOpId extends SystemBinaryOpIdentifier("+")
object SubtractionOpId extends SystemBinaryOpIdentifier("-")
object MultiplicationOpId extends SystemBinaryOpIdentifier("*")
object DivisionOpId extends SystemBinaryOpIdentifier("/")
object GreaterThanOpId extends SystemBinaryOpIdentifier(">")
object LessThanOpId extends SystemBinaryOpIdentifier("<")
object GreaterOrEqualThanOpId extends SystemBinaryOpIdentifier(">=")
object LessOrEqualThanOpId extends SystemBinaryOpIdentifier("<=")
object RightShiftOpId extends SystemBinaryOpIdentifier(">>")
object EqOpId extends SystemBinaryOpIdentifier("==")
object NotEqOpId extends SystemBinaryOpIdentifier("!=")
object MatchOpId extends SystemBinaryOpIdentifier("match")
object NotOpId extends SystemUnaryOpIdentifier("not")
object IsOpId extends SystemBinaryOpIdentifier("is")
object AsOpId extends SystemBinaryOpIdentifier("as")
object TypeOfOpId extends SystemUnaryOpIdentifier("typeOf")
/**
 * This shares "-" with SubtractionOpId; code must tell them apart by object or arity, because the
 * name alone is ambiguous.
 */
object MinusOpId extends SystemUnaryOpIdentifier("-")
/**
 * This is the only ternary built-in identifier defined here.
 */
object ReplaceOpId extends BuiltInTernaryOpIdentifier("replace")
object SimilarOpId extends SystemBinaryOpIdentifier("~=")
