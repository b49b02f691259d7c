/*
 * Decides whether a value of one WeaveType can be converted to another, and returns the resulting
 * type or None. coerce first accepts anything TypeHelper already finds assignable. For a union on
 * the actual side it converts member by member, and for a union on the expected side it tries each
 * member in turn. Otherwise it dispatches on the expected type to a fixed list of accepted source
 * types, recursing for array element types and key names. namespaceAsObjectType supplies the
 * prefix/uri object shape used to convert namespaces to objects and back.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.QName

object TypeCoercer {

  /**
   * Returns the type that actual becomes once converted to expected, or None when no conversion is
   * allowed.
   */
  def coerce(expected: WeaveType, actual: WeaveType): Option[WeaveType] = {
    // Assignable values keep their own, more precise type instead of being widened to expected.
    if(TypeHelper.canBeAssignedTo(actual, expected)) {
      Some(actual)
    } else {
      actual match {
        case UnionType(possibleTypes) =>
          val maybeTypes = possibleTypes.map(coerce(expected, _))
          // Every member must convert or the whole union fails: coercing String | Boolean to
          // Number gives None, because Boolean has no Number rule.
          if(maybeTypes.exists(_.isEmpty)) {
            None
          } else {
            Some(UnionType(maybeTypes.flatten))
          }
        case _ =>
          expected match {
            case UnionType(possibleTypes) =>
              // The first expected member in declared order that accepts actual wins. For example,
              // Number | Boolean with a String actual yields NumberType.
              possibleTypes.flatMap(coerce(_, actual)).headOption
            case aType@ArrayType(innerType) => actual match {
              case ObjectType(properties) =>
                // An object converts to an array of its values: all property value types are
                // unified into one, which must then coerce to the element type.
                val mayBeObjectValuesType = coerce(aType.of, TypeHelper.unify(properties.map(_.value)))
                mayBeObjectValuesType.map(ArrayType(_))
              case RangeType() =>
                // A range converts as an array of numbers, so this succeeds only when the element
                // type accepts Number.
                coerce(innerType, NumberType()).map(ArrayType(_))
              case _ =>
                None
            }
            case ObjectType(_) =>
              actual match {
                case a : ArrayType =>
                  // Any array becomes an ObjectType built with no arguments, whatever its element
                  // type.
                  Some(ObjectType())
                // converting namespace to object type
                case _ : NamespaceType =>
                  Some(namespaceAsObjectType)
                // A value that carries a parent key is wrapped in a one-property object under that
                // key, holding the value's own type.
                case a if a.parentKey.isDefined =>
                  Some(ObjectType(Seq(KeyValuePairType(a.parentKey.get, a, false))))
                case _ => None
              }
            case StringType(_) => actual match {
              // Each of these scalar kinds becomes a plain StringType; any possible literal values
              // of the source are dropped.
              case BooleanType(_) | DateTimeType() | LocalDateTimeType() | LocalTimeType() | LocalDateType() | TimeType() | PeriodType() | TimeZoneType() | NumberType(_) | RangeType() | UriType(_) | BinaryType() | NameType(_) | TypeType(_) | KeyType(_, _) | RegexType() =>
                Some(StringType())
              case _ =>
                None
            }
            case AnyType() =>
              Some(AnyType())
            case e@BooleanType(_) => actual match {
              case a@StringType(_) =>
                Some(BooleanType())
              case _ => None
            }
            case e@NumberType(_) => actual match {
              case a@DateTimeType() => Some(NumberType())
              case StringType(v) => Some(NumberType())
              case _ => None
            }
            case NameType(v) => actual match {
              case StringType(possibleValues) =>
                // The string's possible literal value is carried over as a qualified name.
                Some(NameType(possibleValues.map(QName(_))))
              case KeyType(n, _) =>
                // A key converts by coercing its name type, so it reaches the StringType and
                // NameType rules above.
                coerce(expected, n)
              case _ =>
                None
            }
            case e@RegexType() => actual match {
              case a@StringType(_) => Some(RegexType())
              case _ => None
            }
            case kv@KeyValuePairType(k, v, _) => actual match {
              case NameValuePairType(nk, nv, _) => Some(KeyValuePairType(KeyType(nk), nv))
              case _ => None
            }
            case KeyType(n, _) => actual match {
              case nt: NameType => Some(KeyType(nt))
              case StringType(pv) => Some(KeyType(NameType(pv.map(QName(_)))))
              case _ => None
            }
            case NameValuePairType(k, v, _) => actual match {
              case KeyValuePairType(nk : KeyType, nv, _) => Some(NameValuePairType(nk.name, nv))
              case _ => None
            }
            // Apart from plain assignability, no type converts to a range.
            case r@RangeType() => None
            case e@UriType(_) => actual match {
              // The string's possible value is kept as the uri's value.
              case a@StringType(_) => Some(UriType(a.value))
              case _ => None
            }
            case e@DateTimeType() => actual match {
              case a@NumberType(_) => Some(DateTimeType())
              case a@DateTimeType() => Some(DateTimeType())
              case a@LocalDateTimeType() => Some(DateTimeType())
              case a@StringType(_) => Some(DateTimeType())
              case _ => None
            }
            case e@LocalDateTimeType() => actual match {
              case DateTimeType() | LocalDateTimeType() | StringType(_) =>
                Some(LocalDateTimeType())
              case _ => None
            }
            case e@LocalDateType() => actual match {
              case LocalDateType() | DateTimeType() | LocalDateTimeType() | StringType(_) => Some(LocalDateType())
              case _ => None
            }
            case e@LocalTimeType() => actual match {
              case LocalTimeType() | DateTimeType() | LocalDateTimeType() | TimeType() | StringType(_) => Some(LocalTimeType())
              case _ => None
            }
            case e@TimeType() => actual match {
              case LocalTimeType() | DateTimeType() | LocalDateTimeType() | StringType(_) => Some(TimeType())
              case _ => None
            }
            case e@TimeZoneType() => actual match {
              case DateTimeType() | TimeType() | StringType(_) => Some(TimeZoneType())
              case _ => None
            }
            case e@PeriodType() => actual match {
              case StringType(_) => Some(PeriodType())
              case _ => None
            }
            case e@BinaryType() => actual match {
              case NumberType(_) | StringType(_) => Some(BinaryType())
              case _ => None
            }
            case td@TypeType(_) => actual match {
              case StringType(_) => Some(TypeType(AnyType()))
              case _ => None
            }
            case RegexType() => actual match {
              case StringType(_) => Some(RegexType())
              case _ => None
            }
            case ns@NamespaceType(_, _) =>
              actual match {
                // The guard ensures that prefix and uri exist and are strings, and the .get calls
                // and casts below depend on it.
                case a@ObjectType(_) if TypeHelper.canBeAssignedTo(actual, namespaceAsObjectType) =>
                  val prefix : StringType = TypeHelper.selectProperty(QName("prefix"), a).get.asInstanceOf[StringType]
                  val uri : StringType = TypeHelper.selectProperty(QName("uri"), a).get.asInstanceOf[StringType]
                  // A known uri string becomes a UriType holding that value. An unknown uri stays
                  // unknown.
                  Some(NamespaceType(prefix.value, uri.value.map(value => UriType(Some(value)))))
                case _ =>
                  None
              }
            case _ => None
          }
      }
    }
  }

  /**
   * Builds a fresh object type with string prefix and uri properties on each call.
   */
  def namespaceAsObjectType: ObjectType = {
    ObjectType(Seq(
      KeyValuePairType(KeyType(NameType(Some(QName("prefix")))), StringType()),
      KeyValuePairType(KeyType(NameType(Some(QName("uri")))), StringType())
    ))
  }
}
