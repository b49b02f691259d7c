/*
 * Declares the operator signatures for selector expressions and the resolvers that compute their
 * result types. Signatures are grouped by operator and concatenated into one list, and the dynamic
 * group reuses other groups under a new name. Resolvers built on the shared base trait first turn
 * the right operand into a NameType. They then map through array element types and union members
 * before handing the remaining left type to a per-operator select. The descendants resolver walks
 * the whole type tree instead.
 */
package com.garletia.weave.ts

import com.garletia.weave.grammar._
import com.garletia.weave.parser.ast.QName
import com.garletia.weave.parser.ast.operators.OpNode

object ValueSelectorOps {
  private val INDEX_SELECTOR_ID = "Index Selector"

  /**
   * Object and array left operands with a name or string on the right have their real result
   * computed by ValueSelectorOpTypeResolver, so the declared UnknownType is only a placeholder.
   * Date, time and period left operands selected by name have no resolver and always type as
   * Number.
   */
  val valueSelectorOps: Seq[OpDefinition] = Seq[OpDefinition](
    BinaryOperator(ValueSelectorOpId, ObjectType(Seq()), NameType(), UnknownType(), ValueSelectorOpTypeResolver),
    BinaryOperator(ValueSelectorOpId, ObjectType(Seq()), StringType(), UnknownType(), ValueSelectorOpTypeResolver),
    BinaryOperator(ValueSelectorOpId, ArrayType(AnyType()), NameType(), UnknownType(), ValueSelectorOpTypeResolver),
    BinaryOperator(ValueSelectorOpId, ArrayType(AnyType()), StringType(), UnknownType(), ValueSelectorOpTypeResolver),

    BinaryOperator(ValueSelectorOpId, LocalDateType( ), NameType( ), NumberType( )   ),
    BinaryOperator(ValueSelectorOpId, DateTimeType( ), NameType( ), NumberType( )    ),
    BinaryOperator(ValueSelectorOpId, LocalDateTimeType( ), NameType( ), NumberType( )    ),
    BinaryOperator(ValueSelectorOpId, TimeType( ), NameType( ), NumberType( )    ),
    BinaryOperator(ValueSelectorOpId, LocalTimeType( ), NameType( ), NumberType( )    ),
    BinaryOperator(ValueSelectorOpId, PeriodType( ), NameType( ), NumberType( )    )
  )

  val descendantsSelectorOps: Seq[OpDefinition] = Seq[OpDefinition](
    UnaryOperator(DescendantsSelectorOpId, ObjectType(Seq()), ArrayType(UnknownType()), DescendantsSelectorTypeResolver),
    UnaryOperator(DescendantsSelectorOpId, ArrayType(AnyType()), ArrayType(UnknownType()), DescendantsSelectorTypeResolver)
  )

  /**
   * Same left and right shapes as the value selector, but the resolver always wraps its selection
   * in an ArrayType.
   */
  val multiValueSelectorOps: Seq[OpDefinition] = Seq[OpDefinition](
    BinaryOperator(MultiValueSelectorOpId, ObjectType(Seq()), NameType(), UnknownType(), MultiValueSelectorOpTypeResolver),
    BinaryOperator(MultiValueSelectorOpId, ObjectType(Seq()), StringType(), UnknownType(), MultiValueSelectorOpTypeResolver),
    BinaryOperator(MultiValueSelectorOpId, ArrayType(AnyType()), NameType(), UnknownType(), MultiValueSelectorOpTypeResolver),
    BinaryOperator(MultiValueSelectorOpId, ArrayType(AnyType()), StringType(), UnknownType(), MultiValueSelectorOpTypeResolver)

  )

  /**
   * Attribute selection also accepts any left type, because the resolver reads attributes from the
   * left type's parent key rather than from its structure.
   */
  val attributeSelectorOps: Seq[OpDefinition] = Seq[OpDefinition](
    BinaryOperator(AttributeValueSelectorOpId, ArrayType(AnyType()), NameType(), UnknownType(), AttributeSelectorOpTypeResolver),
    BinaryOperator(AttributeValueSelectorOpId, ArrayType(AnyType()), StringType(), UnknownType(), AttributeSelectorOpTypeResolver),
    BinaryOperator(AttributeValueSelectorOpId, AnyType(), NameType(), AnyType(), AttributeSelectorOpTypeResolver),
    BinaryOperator(AttributeValueSelectorOpId, AnyType(), StringType(), AnyType(), AttributeSelectorOpTypeResolver)
  )

  val multiAttributeSelectorOps: Seq[OpDefinition] = Seq[OpDefinition](
    BinaryOperator(MultiAttributeValueSelectorOpId, ArrayType(AnyType()), NameType(), UnknownType(), MultiAttributeSelectorOpTypeResolver),
    BinaryOperator(MultiAttributeValueSelectorOpId, ArrayType(AnyType()), StringType(), UnknownType(), MultiAttributeSelectorOpTypeResolver),
    BinaryOperator(MultiAttributeValueSelectorOpId, AnyType(), NameType(), UnknownType(), MultiAttributeSelectorOpTypeResolver),
    BinaryOperator(MultiAttributeValueSelectorOpId, AnyType(), StringType(), UnknownType(), MultiAttributeSelectorOpTypeResolver)
  )

  /**
   * Range selection keeps the element type parameter, so slicing Array<T> stays Array<T>, and
   * slicing a String stays a String.
   */
  val rangeSelectorOps: Seq[OpDefinition] = Seq[OpDefinition](
    BinaryOperator(RangeSelectorOpId, ArrayType(TypeParameter("T")), RangeType( ), ArrayType(TypeParameter("T"))),
    BinaryOperator(RangeSelectorOpId, StringType( ), RangeType( ), StringType( ))
  )

  /**
   * Indexing an Array<T> unwraps a single T, while indexing a string or a range yields a string or
   * a number respectively.
   */
  val indexSelectorOps: Seq[OpDefinition] = Seq(
    BinaryOperator(INDEX_SELECTOR_ID, StringType( ), NumberType( ), StringType( )),
    BinaryOperator(INDEX_SELECTOR_ID, ArrayType(TypeParameter("T")), NumberType( ), TypeParameter("T")),
    BinaryOperator(INDEX_SELECTOR_ID, RangeType( ), NumberType( ), NumberType( ))
  )

  /**
   * Each copied definition keeps its operand types, result type and resolver, and only the
   * operator name changes.
   */
  val dynamicSelectorOps: Seq[OpDefinition] = valueSelectorOps.map(_.copy(name = DynamicSelectorOpId)) ++
                                              rangeSelectorOps.map(_.copy(name = DynamicSelectorOpId)) ++
                                              indexSelectorOps.map(_.copy(name = DynamicSelectorOpId))

  val selectorOps: Seq[OpDefinition] =
    valueSelectorOps ++
    multiValueSelectorOps ++
    indexSelectorOps ++
    rangeSelectorOps ++
    attributeSelectorOps ++
    multiAttributeSelectorOps ++
    dynamicSelectorOps

}

trait BaseValueSelectorOpTypeResolver extends OpTypeResolver {

  /**
   * Only String and Name right operands are matched, which are the right operand types declared by
   * every signature that uses these resolvers. A string literal type with a known value, such as
   * "a", becomes NameType(Some(QName("a"))), and a string of unknown value becomes a NameType with
   * no value.
   */
  override def resolve(opDefinition: OpDefinition, actualTypes: Seq[WeaveType], ctx: WeaveTypeResolutionContext, opNode: OpNode): Option[WeaveType] = {
    //TODO: check for partial name
    val nameType: NameType = actualTypes(1) match {
      case StringType(value) => NameType(value.map(QName(_)))
      case nt@NameType(_) => nt
    }
    resolve(actualTypes.head, nameType, opNode, ctx)
  }

  /**
   * Arrays recurse into their element type and rewrap the result, so Array<{a: Number}> selected
   * by a resolves to Array<Number> here. An element that yields nothing becomes Array<Unknown>.
   * All other non-union types go to select.
   */
  def resolve(leftType: WeaveType, nameType: NameType, opNode: OpNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    leftType match {
      case arr: ArrayType =>
        val result = resolve(arr.of, nameType, opNode, ctx)
        if(result.isDefined) {
          Some(ArrayType(result.get))
        } else {
          Some(ArrayType(UnknownType()))
        }
      case UnionType(union) =>
        //Filter out everything that is not an ObjectType or UnionType to avoid nothing type
        val types = union.filter(t => t.isInstanceOf[ObjectType] || t.isInstanceOf[UnionType]).flatMap(resolve(_, nameType, opNode, ctx))
        Some(TypeHelper.unify(types))
      case _ =>
        select(leftType, nameType, opNode, ctx)
    }
  }

  /**
   * Implementations receive a left type that the base has already unwrapped, so it is never an
   * ArrayType or a UnionType.
   */
  def select(leftType: WeaveType, nameType: NameType, opNode: OpNode, ctx: WeaveTypeResolutionContext): Option[WeaveType]

}

object AttributeSelectorOpTypeResolver extends BaseValueSelectorOpTypeResolver {
  override def select(leftType: WeaveType, name: NameType, opNode: OpNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    import TypeHelper._
    // Attributes come from the key that holds the value, so a left type without a parent key
    // always resolves to Unknown.
    leftType.parentKey match {
      case Some(parentKey) => name.value match {
        // A known name picks the first attribute whose name it can be assigned to, and falls back
        // to Unknown when none matches. An unknown name unifies every attribute value instead.
        case Some(_) => parentKey.attrs.find(attr => canBeAssignedTo(attr.name, name)).map(_.value).orElse(Some(UnknownType()))
        case None => Some(TypeHelper.unify(parentKey.attrs.map(_.value)))
      }
      case _ => Some(UnknownType())
    }
  }
}

object MultiAttributeSelectorOpTypeResolver extends BaseValueSelectorOpTypeResolver {
  override def select(leftType: WeaveType, name: NameType, opNode: OpNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    import TypeHelper._
    val t = leftType.parentKey match {
      case Some(parentKey) =>
        name.value match {
          // Unlike the single attribute selector, this unifies every matching attribute rather
          // than taking the first.
          case Some(_) => TypeHelper.unify(parentKey.attrs.filter(attr => canBeAssignedTo(attr.name, name)).map(_.value))
          case None => TypeHelper.unify(parentKey.attrs.map(_.value))
        }
      case _ => UnknownType()
    }
    // The result is always an array, including Array<Unknown> when there is no parent key.
    Some(ArrayType(t))
  }
}

object MultiValueSelectorOpTypeResolver extends BaseValueSelectorOpTypeResolver {
  override def select(leftType: WeaveType, name: NameType, opNode: OpNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    import TypeHelper._
    val t = leftType match {
      case ObjectType(properties) => name.value match {
        // Every property with a KeyType key whose name matches contributes a value. For {a:
        // String, a: Number} selected by a, the result is the array of the unified String and
        // Number. Keys that are not KeyType never match.
        case Some(_) => TypeHelper.unify(properties.filter { prop =>
          prop.key match {
            case KeyType(part, _) => canBeAssignedTo(part, name)
            case _ => false
          }
        }.map(_.value))
        case None =>
          //If the name cannot be evaluated an object cannot be returned.
          UnknownType()
      }
      case _ => UnknownType()
    }
    Some(ArrayType(t))
  }
}

object DescendantsSelectorTypeResolver extends OpTypeResolver {
  /**
   * Only the head invocation type is used, and the result is always an array of the unified
   * descendant types.
   */
  override def resolve(opDefinition: OpDefinition, invocationTypes: Seq[WeaveType], ctx: WeaveTypeResolutionContext, opNode: OpNode): Option[WeaveType] = {
    Some(ArrayType(TypeHelper.unify(descendants(invocationTypes.head))))
  }

  /**
   * Tracing {a: {b: String}} gives the child {b: String}, then recursion adds String from its
   * property value and String again because a leaf returns itself. The result is [{b: String},
   * String, String].
   */
  def descendants(weaveType: WeaveType): Seq[WeaveType] = {
    weaveType match {
      case obj: ObjectType =>
        val keyValuePairTypes = obj.properties
        keyValuePairTypes.map(_.value) ++ keyValuePairTypes.flatMap(kvp => descendants(kvp.value))
      case arr: ArrayType =>
        Seq(arr.of) ++ descendants(arr.of)
      case union: UnionType =>
        union.of ++ union.of.flatMap(descendants)
      case other =>
        Seq(other)
    }
  }
}

object ValueSelectorOpTypeResolver extends BaseValueSelectorOpTypeResolver {

  override def select(leftType: WeaveType, name: NameType, opNode: OpNode, ctx: WeaveTypeResolutionContext): Option[WeaveType] = {
    import TypeHelper._
    leftType match {
      case obj: ObjectType => name.value match {
        case Some(_) =>
          // The first property whose KeyType name accepts the requested name wins, and later
          // duplicates are ignored. Properties without a KeyType key are skipped.
          val selectedType = obj.properties.find(prop =>
            prop.key match {
              case KeyType(keyName, _) => canBeAssignedTo(keyName, name)
              case _ => false
            }).map(_.value)
          // A known name that matches no property resolves to Unknown rather than None, so callers
          // always get a type back.
          selectedType.orElse(Some(UnknownType()))
        case None =>
          //If the name cannot be evaluated an object cannot be returned.
          Some(UnknownType())
      }
      // Non-object left types reaching select resolve to Unknown. Date and time selection by name
      // is typed by its own signatures without this resolver.
      case _ => Some(UnknownType())
    }
  }

}
