/*
 * Models type expressions as a tree of WeaveType case classes and converts parser type nodes into
 * that tree. WeaveType.apply walks a WeaveTypeNode recursively and passes the resolver down, so
 * namespace prefixes are looked up during conversion. Named type references are not looked up
 * then: they are wrapped in ReferenceType and resolved later through resolveType. Each type has a
 * mutable parentKey, which KeyValuePairType sets on its value whenever its key is a KeyType.
 * cloneType builds a new top-level instance that shares its child types.
 */
package com.garletia.weave.ts

import com.garletia.weave.grammar.literals.TypeLiteral
import com.garletia.weave.parser.ast.QName
import com.garletia.weave.parser.ast.functions.FunctionNode
import com.garletia.weave.parser.ast.types._
import com.garletia.weave.scope.ScopesNavigator
import com.garletia.weave.utils.WeaveTypeEmitter

trait WeaveType {
  /**
   * Stays None until a KeyValuePairType with a KeyType key is built around this instance, or calls
   * setKey with one. Because the field lives on the shared instance, the most recent pair to set
   * it wins.
   */
  var parentKey : Option[KeyType] = None

  /**
   * Every subtype prints through WeaveTypeEmitter instead of the case class default toString.
   */
  override def toString(): String = WeaveTypeEmitter.toString(this)

  /**
   * The implementations here pass their own field values to a new constructor, so nested types and
   * sequences are shared rather than deep-copied.
   */
  def cloneType() : WeaveType
}

//Should have default value
case class ObjectType(var properties : Seq[KeyValuePairType] = Seq()) extends WeaveType {
  override def cloneType(): WeaveType = ObjectType(properties)
}

object WeaveType {
  /**
   * The DummyImplicit parameter changes the erased signature, which would otherwise clash with the
   * explicit two-argument overload below.
   */
  def apply(node : WeaveTypeNode)(implicit typeSystemScope : WeaveTypeReferenceResolver, d : DummyImplicit) : WeaveType = apply(node, typeSystemScope)

  /**
   * A node kind not matched here, or an object property or attribute of an unexpected node kind,
   * fails with a MatchError.
   */
  def apply(node : WeaveTypeNode, typeSystemScope : WeaveTypeReferenceResolver) : WeaveType = node match {
    case ObjectTypeNode(props, _) => ObjectType(props.map(p => p match {
      case KeyValueTypeNode(k, t, optional,_) =>
        KeyValuePairType(WeaveType.apply(k, typeSystemScope), WeaveType.apply(t, typeSystemScope), optional)
    }))
    case KeyTypeNode(name, attrs,_) =>
      // The prefix is resolved through getNamespace. A missing prefix, or one the resolver does
      // not know, gives a QName with no namespace.
      val tname = QName(name.localName, name.ns.flatMap(ns => typeSystemScope.getNamespace(ns)))
      KeyType(NameType(Some(tname)), attrs.map(a => {
        a match {
          case NameValueTypeNode(atName, atValue,opt,_) =>
            val tname = QName(atName.localName, atName.ns.flatMap(ans => typeSystemScope.getNamespace(ans)))
            NameValuePairType(NameType(Some(tname)), WeaveType.apply(atValue, typeSystemScope),opt)
        }
      }))
    // The base bound is converted only when one is given.
    case TypeParameterNode(name, base,_) => TypeParameter(name, base.map(b => WeaveType.apply(b, typeSystemScope)))
    case FunctionTypeNode(args, retType, _) =>
      var arguments = args.zipWithIndex.map({
        case (FunctionParameterTypeNode(name, value, optional,_), index) =>
          //If we don't have a name for the parameter, we assign $, $$, ...
          val argName = name.map(id => id.name).getOrElse("$" * (index + 1))
          val argType = WeaveType(value, typeSystemScope)
          FunctionTypeParameter(argName, argType, optional)
      })
      FunctionType(arguments, WeaveType(retType, typeSystemScope))
    // A missing argument defaults to AnyType. For example, an array node with no element type
    // becomes ArrayType(AnyType()).
    case TypeTypeNode(of,_) => TypeType(of.map(of => WeaveType(of,typeSystemScope)).getOrElse(AnyType()))
    case ArrayTypeNode(ofType, _) => ArrayType(ofType.map(of => WeaveType(of,typeSystemScope)).getOrElse(AnyType()))
    // Each union node is binary, so A | B | C gives a UnionType nested inside another UnionType,
    // not one flat three-element list.
    case UnionTypeNode(left, right,_) => UnionType(Seq(WeaveType(left,typeSystemScope), WeaveType(right,typeSystemScope)))
    // Each literal maps to a type instance with no value. DATE_TYPE_NAME maps to LocalDateType. An
    // unlisted id fails with a MatchError.
    case SimpleTypeNode(typeId, position) => typeId match {
      case TypeLiteral.STRING_TYPE_NAME          => StringType()
      case TypeLiteral.BOOLEAN_TYPE_NAME         => BooleanType()
      case TypeLiteral.NUMBER_TYPE_NAME          => NumberType()
      case TypeLiteral.RANGE_TYPE_NAME           => RangeType()
      case TypeLiteral.NAME_SPACE_TYPE_NAME      => NamespaceType()
      case TypeLiteral.URI_TYPE_NAME             => UriType()
      case TypeLiteral.DATETIME_TYPE_NAME        => DateTimeType()
      case TypeLiteral.LOCALDATETIME_TYPE_NAME   => LocalDateTimeType()
      case TypeLiteral.DATE_TYPE_NAME            => LocalDateType()
      case TypeLiteral.LOCALTIME_TYPE_NAME       => LocalTimeType()
      case TypeLiteral.TIME_TYPE_NAME            => TimeType()
      case TypeLiteral.TIMEZONE_TYPE_NAME        => TimeZoneType()
      case TypeLiteral.PERIOD_TYPE_NAME          => PeriodType()
      case TypeLiteral.BINARY_TYPE_NAME          => BinaryType()
      case TypeLiteral.NULL_TYPE_NAME            => NullType()
      case TypeLiteral.ANY_TYPE_NAME             => AnyType()
      case TypeLiteral.REGEX_TYPE_NAME             => RegexType()
    }
    // The reference is kept unresolved and captures the resolver for a later resolveType call.
    case TypeReferenceNode(name, _) => new ReferenceType(node.asInstanceOf[TypeReferenceNode], typeSystemScope)
  }
}

case class KeyValuePairType(var key : WeaveType, var value : WeaveType, var optional : Boolean = false) extends WeaveType {

  // Runs during construction, so the value's parentKey matches the key right away.
  setParentKeyOfValue()

  /**
   * A key that is not a KeyType resets the value's parentKey to None.
   */
  private def setParentKeyOfValue(): Unit = value.parentKey = key match {
    case k : KeyType => Some(k)
    case _ => None
  }

  /**
   * Use this instead of assigning key directly, because plain assignment leaves the value's
   * parentKey pointing at the old key. Assigning value directly does not update parentKey either.
   */
  def setKey(key : WeaveType): Unit = {
    this.key = key
    setParentKeyOfValue()
  }

  /**
   * The clone shares the same value instance, and its constructor sets that instance's parentKey
   * again.
   */
  override def cloneType(): WeaveType = KeyValuePairType(key, value, optional)
}

/**
  * Represents a type that is not yet resolved.
  * After resolveType is called, it should be swapped by the resolved type
  * @param refName: the name of the reference
  * @param typeSystemScope: the scope to lookup for the name
  */
case class ReferenceType(refName : TypeReferenceNode, typeSystemScope : WeaveTypeReferenceResolver) extends WeaveType {

    /**
     * The throw sits in orElse's by-name argument, so it runs only when getType returns None. It
     * raises a RuntimeException naming the reference, which means .get only ever sees a Some.
     */
    def resolveType(): WeaveType = typeSystemScope.getType(refName)
      .orElse(throw new RuntimeException(s"Invalid type $refName")).get

  override def cloneType(): WeaveType = ReferenceType(refName, typeSystemScope)
}
case class KeyType(var name : WeaveType, var attrs : Seq[NameValuePairType] = Seq()) extends WeaveType {
  override def cloneType(): WeaveType = KeyType(name, attrs)
}

case class NameValuePairType(name : WeaveType, value : WeaveType, optional : Boolean = false) extends WeaveType {
  override def cloneType(): WeaveType = NameValuePairType(name, value, optional)
}

case class NameType(value : Option[QName] = None) extends WeaveType {
  override def cloneType(): WeaveType = NameType(value)
}
case class ArrayType(var of : WeaveType) extends WeaveType {
  override def cloneType(): WeaveType = ArrayType(of)
}
case class UnionType(of : Seq[WeaveType]) extends WeaveType {
  override def cloneType(): WeaveType = UnionType(of)
}
case class StringType(value : Option[String] = None) extends WeaveType {
  override def cloneType(): WeaveType = StringType(value)
}
case class NamespaceType(prefix : Option[String] = None, namespace : Option[UriType] = None) extends WeaveType {
  override def cloneType(): WeaveType = NamespaceType(prefix, namespace)
}

case class AnyType() extends WeaveType {
  override def cloneType(): WeaveType = AnyType()
}
case class BooleanType(value : Option[Boolean] = None) extends WeaveType {
  override def cloneType(): WeaveType = BooleanType(value)

  /**
   * Equality ignores value: BooleanType(Some(true)), BooleanType(Some(false)) and BooleanType()
   * are all equal.
   */
  override def equals(obj: scala.Any): Boolean = {
    obj match {
      case other : BooleanType => true
      case other => false
    }
  }

  /**
   * A hash constant across all instances keeps hashCode consistent with the equals above.
   */
  override def hashCode(): Int = classOf[BooleanType].hashCode()
}
case class NumberType(value : Option[String] = None) extends WeaveType {
  override def cloneType(): WeaveType = NumberType(value)
}
case class RangeType() extends WeaveType {
  override def cloneType(): WeaveType = RangeType()
}
case class UriType(value : Option[String] = None) extends WeaveType {
  override def cloneType(): WeaveType = UriType(value)
}
case class DateTimeType() extends WeaveType {
  override def cloneType(): WeaveType = DateTimeType()
}
case class LocalDateTimeType() extends WeaveType {
  override def cloneType(): WeaveType = LocalDateTimeType()
}
case class LocalDateType() extends WeaveType {
  override def cloneType(): WeaveType = LocalDateType()
}
case class LocalTimeType() extends WeaveType {
  override def cloneType(): WeaveType = LocalTimeType()
}
case class TimeType() extends WeaveType {
  override def cloneType(): WeaveType = TimeType()
}
case class TimeZoneType() extends WeaveType {
  override def cloneType(): WeaveType = TimeZoneType()
}
case class PeriodType() extends WeaveType {
  override def cloneType(): WeaveType = PeriodType()
}
case class BinaryType() extends WeaveType {
  override def cloneType(): WeaveType = BinaryType()
}
case class TypeType(t : WeaveType) extends WeaveType {
  override def cloneType(): WeaveType = TypeType(t)
}
case class RegexType() extends WeaveType {
  override def cloneType(): WeaveType = RegexType()
}
case class NullType() extends WeaveType {
  override def cloneType(): WeaveType = NullType()
}

case class UnknownType() extends WeaveType {
  override def cloneType(): WeaveType = UnknownType()
}

case class TypeParameter(name : String, baseType : Option[WeaveType] = None) extends WeaveType {
  override def cloneType(): WeaveType = TypeParameter(name, baseType)
}

/**
 * Not a WeaveType, so it has no parentKey or cloneType.
 */
case class FunctionTypeParameter(name : String, wtype : WeaveType, optional : Boolean = false)

case class FunctionType(var params : Seq[FunctionTypeParameter], var returnType : WeaveType,
                        var overloads : Seq[FunctionType] = Seq(),
                        var name : Option[String] = None,
                        val resolver: Option[CustomTypeResolver] = None) extends WeaveType {
  /**
   * The clone shares params, overloads and resolver with the original.
   */
  override def cloneType(): WeaveType = FunctionType(params, returnType, overloads, name, resolver)
}

/**
 * Carries the function node, type graph and scope along with the arguments. Nothing in this file
 * computes a return type from them.
 */
case class DynamicReturnType(arguments : Seq[FunctionTypeParameter], node : FunctionNode, typeGraph : TypeGraph, scope : ScopesNavigator) extends WeaveType {
  override def cloneType(): WeaveType = DynamicReturnType(arguments, node, typeGraph, scope)
}
