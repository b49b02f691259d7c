/*
 * Decides structural assignability between WeaveType values and builds combined types from them.
 * canBeAssignedTo is the core check. simplify, unify and mergeTypes use it to flatten unions and
 * drop members already covered by another member. intersect pairs the alternatives of two types,
 * merges object properties through mergeProperties and re-unifies the result. selectProperty looks
 * up a property value by its qualified name. The object keeps no state, so the calls can be made
 * in any order.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.QName
import com.garletia.weave.utils.SeqUtils

import scala.collection.mutable.ArrayBuffer

object TypeHelper {

  /**
   * Assigned-side unions, unknowns and references are handled before the expected type is
   * examined. A union is assignable only if every member is, an UnknownType is assignable to
   * anything, and a reference is checked through its resolved type.
   */
  def canBeAssignedTo(assignmentType: WeaveType, expectedType: WeaveType): Boolean = {
    assignmentType match {
      case assigned: UnionType =>
        !assigned.of.exists(assignedType => !canBeAssignedTo(assignedType, expectedType))
      case _: UnknownType => true
      case assigned: ReferenceType =>
        canBeAssignedTo(assigned.resolveType(), expectedType)
      case _ =>
        expectedType match {
          case expectedObject: ObjectType =>
            assignmentType match {
              case assignedObject: ObjectType =>
                // An expected object with no properties accepts any object. Otherwise each
                // mandatory expected property needs some assigned property whose key and value are
                // assignable to it. Optional expected properties are ignored, and extra assigned
                // properties are allowed.
                expectedObject.properties.isEmpty ||
                  expectedObject.properties.exists { expectedProp =>
                    !expectedProp.optional &&
                      !assignedObject.properties.exists { assignedProp => canBeAssignedTo(assignedProp, expectedProp) }
                  } == false
              case _ => false
            }
          case expectedKeyValuePair: KeyValuePairType =>
            assignmentType match {
              case assignedKeyValuePair: KeyValuePairType =>
                canBeAssignedTo(assignedKeyValuePair.key, expectedKeyValuePair.key) && canBeAssignedTo(assignedKeyValuePair.value, expectedKeyValuePair.value)
              case _ => false
            }
          case expected: ReferenceType =>
            canBeAssignedTo(assignmentType, expected.resolveType())
          case expectedKeyType: KeyType =>
            assignmentType match {
              case assignedKeyType: KeyType =>
                // Unlike object properties, every expected attribute must be matched by some
                // assigned attribute, with no optional exemption.
                canBeAssignedTo(assignedKeyType.name, expectedKeyType.name) && expectedKeyType.attrs.exists { expectedAttr =>
                  !assignedKeyType.attrs.exists { assignedAttr => canBeAssignedTo(assignedAttr, expectedAttr) }
                } == false
              case _ => false
            }
          case expectedNsType: NameValuePairType =>
            assignmentType match {
              case assignedNsType: NameValuePairType =>
                canBeAssignedTo(assignedNsType.name, expectedNsType.name) && canBeAssignedTo(assignedNsType.value, expectedNsType.value)
              case _ => false
            }
          case expectedNameType: NameType =>
            assignmentType match {
              case assignedNameType: NameType =>
                if (expectedNameType.value.isDefined) {
                  // A named expectation needs the assigned name to be present and to satisfy
                  // matches. An assigned NameType with no value is rejected here.
                  assignedNameType.value.isDefined && expectedNameType.value.get.matches(assignedNameType.value.get)
                } else {
                  //Any name is assignable to an empty NameType
                  true
                }
              case _ => false
            }
          case expectedArrayType: ArrayType =>
            assignmentType match {
              case assignedArrayType: ArrayType =>
                canBeAssignedTo(assignedArrayType.of, expectedArrayType.of)
              case _ => false
            }
          case expectedUnionType: UnionType =>
            assignmentType match {
              case assignedUnionType: UnionType =>
                assignedUnionType.of.exists(
                  assignedType => !expectedUnionType.of.exists(expectedType => canBeAssignedTo(assignedType, expectedType))
                ) == false
              case assigned =>
                expectedUnionType.of.exists(expectedType => canBeAssignedTo(assigned, expectedType))
            }
          case expected: TypeType =>
            assignmentType match {
              case assigned: TypeType =>
                canBeAssignedTo(assigned.t, expected.t)
              case _ => false
            }
          // With no base type, forall yields true, so any type fits an unconstrained parameter.
          case expected: TypeParameter => expected.baseType.forall(bt => canBeAssignedTo(assignmentType, bt))
          case expected: FunctionType =>
            assignmentType match {
              case assigned: FunctionType =>
                // Arity must match. Each expected parameter type must then be assignable to the
                // assigned function's parameter at the same position.
                expected.params.size == assigned.params.size &&
                  expected.params.zip(assigned.params).exists(pair => !canBeAssignedTo(pair._1.wtype, pair._2.wtype)) == false
              case _ => false
            }
          case _: AnyType => true
          // Each leaf type only accepts an assigned type of the same class. Unions, unknowns and
          // references were already resolved above.
          case _: StringType => assignmentType.isInstanceOf[StringType]
          case _: BooleanType => assignmentType.isInstanceOf[BooleanType]
          case _: NumberType => assignmentType.isInstanceOf[NumberType]
          case _: RangeType => assignmentType.isInstanceOf[RangeType]
          case _: UriType => assignmentType.isInstanceOf[UriType]
          case _: DateTimeType => assignmentType.isInstanceOf[DateTimeType]
          case _: LocalDateTimeType => assignmentType.isInstanceOf[LocalDateTimeType]
          case _: LocalDateType => assignmentType.isInstanceOf[LocalDateType]
          case _: LocalTimeType => assignmentType.isInstanceOf[LocalTimeType]
          case _: TimeType => assignmentType.isInstanceOf[TimeType]
          case _: TimeZoneType => assignmentType.isInstanceOf[TimeZoneType]
          case _: PeriodType => assignmentType.isInstanceOf[PeriodType]
          case _: BinaryType => assignmentType.isInstanceOf[BinaryType]
          case _: RegexType => assignmentType.isInstanceOf[RegexType]
          case _: TraitType => assignmentType.isInstanceOf[TraitType]
          case _: NullType => assignmentType.isInstanceOf[NullType]
          case _: UnknownType => assignmentType.isInstanceOf[UnknownType]
          case _: DynamicReturnType => assignmentType.isInstanceOf[DynamicReturnType]
        }
    }
  }

  /**
   * Only unions and arrays are rewritten. A union is flattened and deduplicated by unify, and an
   * array has its element type simplified recursively.
   */
  def simplify(wtype: WeaveType): WeaveType = {
    wtype match {
      case union: UnionType =>
        val inlinedUnions = inlineUnionTypes(union.of)
        unify(inlinedUnions)
      case arr: ArrayType =>
        ArrayType(simplify(arr.of))
      case _ => wtype
    }
  }

  /**
   * Mandatory properties come first. An optional property is dropped when a mandatory one has the
   * same key and value. For example, left {a: String} and right {a?: String, b?: Number} give [a:
   * String, b?: Number].
   */
  def mergeProperties(leftProps: Seq[KeyValuePairType], rightProps: Seq[KeyValuePairType]): Seq[KeyValuePairType] = {
    def splitInOptionalMandatory(props: Seq[KeyValuePairType]): (Seq[KeyValuePairType], Seq[KeyValuePairType]) = {
      val leftOptionalMandatory = props.groupBy(_.optional)
      (leftOptionalMandatory.getOrElse(true, Seq()), leftOptionalMandatory.getOrElse(false, Seq()))
    }

    val (leftOptional, leftMandatory) = splitInOptionalMandatory(leftProps)
    val (rightOptional, rightMandatory) = splitInOptionalMandatory(rightProps)
    val mandatoryFields = (leftMandatory ++ rightMandatory).distinct
    val optionalFields = (leftOptional ++ rightOptional).distinct.filter {
      optionalKeyValuePair => !mandatoryFields.exists {
        requiredKeyValuePair => (requiredKeyValuePair.key == optionalKeyValuePair.key) && (requiredKeyValuePair.value == optionalKeyValuePair.value)
      }
    }
    mandatoryFields ++ optionalFields
  }

  def intersect(left: WeaveType, right: WeaveType): WeaveType = {
    // Each side becomes its list of alternatives, so a non-union type is a one-element list.
    val types: Seq[Seq[WeaveType]] = Seq(left, right).map {
      case a: UnionType => a.of
      case o: WeaveType => Seq(o)

    }
    // Each combination from SeqUtils.combine is read only through its head and last element. Two
    // objects merge their properties, two arrays intersect their element types, and any other
    // pairing yields AnyType.
    val resultTypes = SeqUtils.combine(types).map { ts =>
      (ts.head, ts.last) match {
        case (l: ObjectType, r: ObjectType) => {
          ObjectType(mergeProperties(l.properties, r.properties))
        }
        case (l: ArrayType, r: ArrayType) => {
          ArrayType(intersect(l.of, r.of))
        }
        case _ => AnyType()
      }
    }
    unify(resultTypes)
  }

  /**
   * Type parameters are discarded before merging. For example, [String, T] with T a TypeParameter
   * unifies to String. An empty input, or one holding only type parameters, gives AnyType.
   */
  def unify(types: Seq[WeaveType]): WeaveType = {
    val unifiedTypes = types.filterNot(_.isInstanceOf[TypeParameter]).map(simplify)
    val distinct = mergeTypes(unifiedTypes)

    if (distinct.isEmpty) {
      AnyType()
    } else if (distinct.size == 1) {
      distinct.head
    } else {
      UnionType(distinct)
    }
  }

  /**
   * A type is kept only if it is assignable to no later type and to no type already kept. For
   * example, [String, Any] keeps only Any, and [Number, String, Number] gives [String, Number],
   * because the first Number is covered by the last one. Input order is otherwise preserved.
   */
  def mergeTypes(unifiedTypes: Seq[WeaveType]): ArrayBuffer[WeaveType] = {
    val distinct = ArrayBuffer[WeaveType]()
    unifiedTypes.zipWithIndex.foreach {
      case (wtype, index) =>
        val missingTypes = unifiedTypes.slice(index + 1, unifiedTypes.size)
        if (!missingTypes.exists(x => canBeAssignedTo(wtype, x))) {
          if (!distinct.exists(expectedType => canBeAssignedTo(wtype, expectedType))) {
            distinct += wtype
          }
        }
    }
    distinct
  }

  /**
   * Returns the value type of the first property whose key is a KeyType named by a NameType with a
   * value equal to propertyName. Keys of any other shape, or with no name value, never match.
   */
  def selectProperty(propertyName: QName, from: ObjectType): Option[WeaveType] = {
    from.properties.find(kvpt => kvpt.key match {
      case keyType: KeyType =>
        keyType.name match {
          case n: NameType => n.value match {
            case Some(name) => name == propertyName
            case None => false
          }
          case _ => false
        }
      case _ => false
    }).map(_.value)

  }

  /**
   * Nested unions are flattened recursively at any depth, keeping member order. Duplicates are
   * left in for unify to remove.
   */
  private def inlineUnionTypes(of: Seq[WeaveType]): Seq[WeaveType] = {
    of.flatMap {
      case u: UnionType => inlineUnionTypes(u.of)
      case x: WeaveType => Seq(x)
    }
  }
}
