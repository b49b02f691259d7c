/*
 * Parses type expressions with parboiled2. typeExpression reads basic types separated by | and
 * folds them into UnionTypeNodes. basicType tries each kind of type in a fixed order, takes the
 * first that matches, and gives it its location. Object, Array and Type have rules of their own,
 * and the names in SIMPLE_TYPE_NAMES become SimpleTypeNodes. Any other name becomes a reference,
 * after the words default and case are refused. schema and namedVariable come from the parser that
 * mixes this in.
 */
package com.garletia.weave.grammar.literals

import com.garletia.weave.grammar.{Identifiers, Tokens}
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.grammar.structure.Namespaces
import com.garletia.weave.parser.ast.structure.NamespaceNode
import com.garletia.weave.parser.ast.structure.schema.SchemaNode
import com.garletia.weave.parser.ast.types._
import com.garletia.weave.parser.ast.variables.NameIdentifier
import org.parboiled2._

/**
  * Type expressions: String, Object((name: String)), Array(Number), Type(T), (a: T) => T, A | B,
  * T <: Base and references to %type declarations; simple types and references may take a schema.
  */
trait TypeLiteral extends PositionTracking with Tokens with Identifiers with Namespaces {
  this: Parser =>

  def schema: Rule1[SchemaNode]

  def namedVariable: Rule1[NameIdentifier]

  val createSimpleTypeNode: (String, Option[SchemaNode]) => SimpleTypeNode = (name, schema) => SimpleTypeNode(name, schema)
  val createTypeReferenceNode: (NameIdentifier, Option[SchemaNode]) => TypeReferenceNode = (name, schema) => TypeReferenceNode(name, schema)
  val createUnionTypeNode: (WeaveTypeNode, WeaveTypeNode) => UnionTypeNode = (left, right) => UnionTypeNode(left, right)
  /**
   * Object without parentheses has no property list and gives an empty one.
   */
  val createObjectTypeNode: (Option[Seq[WeaveTypeNode]]) => ObjectTypeNode = props => ObjectTypeNode(props.getOrElse(Seq()))
  val createArrayTypeNode: (Option[WeaveTypeNode]) => ArrayTypeNode = of => ArrayTypeNode(of)
  val createTypeTypeNode: (Option[WeaveTypeNode]) => TypeTypeNode = of => TypeTypeNode(of)
  val createTypeParameterNode: (String, Option[WeaveTypeNode]) => TypeParameterNode = (name, base) => TypeParameterNode(name, base)
  val createFunctionTypeNode: (Seq[FunctionParameterTypeNode], WeaveTypeNode) => FunctionTypeNode = (args, ret) => FunctionTypeNode(args, ret)
  /**
   * The optional flag is set when a '?' was captured before the field separator.
   */
  val createNamedParameterTypeNode: (NameIdentifier, Option[String], WeaveTypeNode) => FunctionParameterTypeNode = (name, optional, t) => FunctionParameterTypeNode(Some(name), t, optional.isDefined)
  /**
   * A parameter written as a type alone has no name.
   */
  val createParameterTypeNode: (WeaveTypeNode) => FunctionParameterTypeNode = t => FunctionParameterTypeNode(None, t)
  val createTypeQNameNode: (Option[NamespaceNode], String) => TypeQNameNode = (ns, name) => TypeQNameNode(name, ns)
  val createKeyValueTypeNode: (KeyTypeNode, Option[String], WeaveTypeNode) => KeyValueTypeNode = (key, optional, value) => KeyValueTypeNode(key, value, optional.isDefined)
  val createKeyTypeNode: (TypeQNameNode, Option[Seq[NameValueTypeNode]]) => KeyTypeNode = (name, attrs) => KeyTypeNode(name, attrs.getOrElse(Seq()))
  val createNameValueTypeNode: (TypeQNameNode, Option[String], WeaveTypeNode) => NameValueTypeNode = (name, optional, value) => NameValueTypeNode(name, value, optional.isDefined)

  /**
    * The name a %type directive declares.
    */
  def typeDeclaration: Rule1[NameIdentifier] = rule {
    namedVariable
  }

  def typeExpression: Rule1[WeaveTypeNode] = namedRule("type") {
    // Left-leaning: A | B | C gives UnionTypeNode(UnionTypeNode(A, B), C), since each step pops
    // the union so far and the next type.
    basicType ~ zeroOrMore(ws ~ '|' ~ ws ~ basicType ~> createUnionTypeNode)
  }

  def basicType: Rule1[WeaveTypeNode] = rule {
    // functionType goes first since it starts with a parenthesis; simpleType goes before
    // typeReference, so String becomes a SimpleTypeNode instead of a reference.
    pushPosition ~ (functionType | objectType | arrayType | typeType | simpleType | typeParameter | typeReference) ~ injectPosition
  }

  def simpleType: Rule1[WeaveTypeNode] = rule {
    // The whole alphanumeric word is captured before the set is checked, so "Stringy" fails here
    // and the parser falls back to the later alternatives.
    capture(CharPredicate.Alpha ~ zeroOrMore(CharPredicate.AlphaNum)) ~> ((name: String) => test(TypeLiteral.SIMPLE_TYPE_NAMES.contains(name)) ~ push(name)) ~ optional(ws ~ schema) ~> createSimpleTypeNode
  }

  def typeReference: Rule1[WeaveTypeNode] = rule {
    // Refuses default and case only as whole words, so defaultValue is still a reference.
    !(("default" | "case") ~ !CharPredicate.AlphaNum) ~ namedVariable ~ optional(ws ~ schema) ~> createTypeReferenceNode
  }

  def typeParameter: Rule1[WeaveTypeNode] = rule {
    // A base type may follow baseTypeKeyword.
    typeParameterName ~ !CharPredicate.AlphaNum ~ optional(baseTypeKeyword ~ typeExpression) ~> createTypeParameterNode
  }

  def objectType: Rule1[WeaveTypeNode] = rule {
    // Each property sits in its own parentheses: Object((a: String), (b?: Number)); !AlphaNum
    // keeps "Objects" from matching.
    TypeLiteral.OBJECT_TYPE_NAME ~ !CharPredicate.AlphaNum ~ optional(parenStart ~ zeroOrMore(keyValueType).separatedBy(commaSep) ~ parenEnd) ~> createObjectTypeNode
  }

  def arrayType: Rule1[WeaveTypeNode] = rule {
    TypeLiteral.ARRAY_TYPE_NAME ~ !CharPredicate.AlphaNum ~ optional(parenStart ~ typeExpression ~ parenEnd) ~> createArrayTypeNode
  }

  def typeType: Rule1[WeaveTypeNode] = rule {
    TypeLiteral.TYPE_TYPE_NAME ~ !CharPredicate.AlphaNum ~ optional(parenStart ~ typeExpression ~ parenEnd) ~> createTypeTypeNode
  }

  /**
    * (name: T, U) => R
    */
  def functionType: Rule1[WeaveTypeNode] = rule {
    // "(a: Number, String) => Boolean" gives a named and an unnamed parameter and the Boolean
    // return type.
    parenStart ~ zeroOrMore(functionParameterType).separatedBy(commaSep) ~ parenEnd ~ ws ~ "=>" ~ ws ~ typeExpression ~> createFunctionTypeNode
  }

  def functionParameterType: Rule1[FunctionParameterTypeNode] = rule {
    // The named form is tried first; if no ':' follows the name, the parser backtracks and reads
    // the whole parameter as a type.
    pushPosition ~ (namedVariable ~ ws ~ optional(capture('?')) ~ ws ~ objFieldSep ~ typeExpression ~> createNamedParameterTypeNode | typeExpression ~> createParameterTypeNode) ~ injectPosition
  }

  /**
    * (name @(attr: T) ?: T)
    */
  def keyValueType: Rule1[WeaveTypeNode] = rule {
    pushPosition ~ parenStart ~ keyType ~ ws ~ optional(capture('?')) ~ ws ~ objFieldSep ~ typeExpression ~ parenEnd ~> createKeyValueTypeNode ~ injectPosition
  }

  def keyType: Rule1[KeyTypeNode] = rule {
    // Attribute types follow the name inside attributesStart and attributesEnd.
    pushPosition ~ typeQName ~ optional(ws ~ attributesStart ~ zeroOrMore(nameValueType).separatedBy(commaSep) ~ attributesEnd) ~> createKeyTypeNode ~ injectPosition
  }

  def nameValueType: Rule1[NameValueTypeNode] = rule {
    pushPosition ~ typeQName ~ ws ~ optional(capture('?')) ~ ws ~ objFieldSep ~ typeExpression ~> createNameValueTypeNode ~ injectPosition
  }

  def typeQName: Rule1[TypeQNameNode] = rule {
    // A bare name starts with a letter; a quoted name takes any characters but '"', with no
    // escapes, as in "first name".
    pushPosition ~ namespace ~ (capture(CharPredicate.Alpha ~ zeroOrMore(CharPredicate.AlphaNum ++ '_')) | '"' ~ capture(zeroOrMore(!'"' ~ ANY)) ~ '"') ~> createTypeQNameNode ~ injectPosition
  }
}

/**
 * Object, Array, Type, Function, Attributes, Name, NameValuePair and Schema are left out of
 * SIMPLE_TYPE_NAMES, so simpleType never accepts them.
 */
object TypeLiteral {
  val STRING_TYPE_NAME = "String"
  val BOOLEAN_TYPE_NAME = "Boolean"
  val NUMBER_TYPE_NAME = "Number"
  val RANGE_TYPE_NAME = "Range"
  val NAME_SPACE_TYPE_NAME = "Namespace"
  val URI_TYPE_NAME = "Uri"
  val DATETIME_TYPE_NAME = "DateTime"
  val LOCALDATETIME_TYPE_NAME = "LocalDateTime"
  val DATE_TYPE_NAME = "Date"
  val LOCALTIME_TYPE_NAME = "LocalTime"
  val TIME_TYPE_NAME = "Time"
  val TIMEZONE_TYPE_NAME = "TimeZone"
  val PERIOD_TYPE_NAME = "Period"
  val BINARY_TYPE_NAME = "Binary"
  val NULL_TYPE_NAME = "Null"
  val ANY_TYPE_NAME = "Any"
  val REGEX_TYPE_NAME = "Regex"
  val OBJECT_TYPE_NAME = "Object"
  val ARRAY_TYPE_NAME = "Array"
  val TYPE_TYPE_NAME = "Type"
  val FUNCTION_TYPE_NAME = "Function"
  val ATTRIBUTES_TYPE_NAME = "Attributes"
  val NAME_TYPE_NAME = "Name"
  val NAME_VALUE_PAIR_TYPE_NAME = "NameValuePair"
  val SCHEMA_TYPE_NAME = "Schema"

  /**
    * The types written by name alone, each a SimpleTypeNode.
    */
  val SIMPLE_TYPE_NAMES: Set[String] = Set(STRING_TYPE_NAME, BOOLEAN_TYPE_NAME, NUMBER_TYPE_NAME, RANGE_TYPE_NAME,
    NAME_SPACE_TYPE_NAME, URI_TYPE_NAME, DATETIME_TYPE_NAME, LOCALDATETIME_TYPE_NAME, DATE_TYPE_NAME, LOCALTIME_TYPE_NAME,
    TIME_TYPE_NAME, TIMEZONE_TYPE_NAME, PERIOD_TYPE_NAME, BINARY_TYPE_NAME, NULL_TYPE_NAME, ANY_TYPE_NAME, REGEX_TYPE_NAME)
}
