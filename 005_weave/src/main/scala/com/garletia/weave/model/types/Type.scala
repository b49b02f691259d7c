/*
 * Models the runtime type lattice for values. Each type has a name, a weight and a coercion: most
 * delegate to ValueTransformer, while AnyType and NullType answer directly. Compatibility goes
 * through isInstanceOf, which accepts AnyType in either direction and resolves unions by
 * membership. ExtendedType adds user-named types on top of a base type, and its coercion returns
 * an AsDelegateValue that reports the extended type while holding the base type's result. Weights
 * form a chain: AnyType is 10000, and every other type subtracts 10 from another type's weight.
 */
package com.garletia.weave.model.types

import java.net.URI

import com.garletia.weave.grammar.literals.TypeLiteral
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.structure._
import com.garletia.weave.model.values._
import com.garletia.weave.model.values.coercion.ValueTransformer
import com.garletia.weave.model.values.coercion.exception.UnsupportedTypeCoercionException
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.parser.location.{Location, LocationCapable, UnknownLocation}
import org.threeten.bp.temporal.TemporalAmount
import org.threeten.bp._
import spire.math.Number

import scala.util.matching.Regex

/**
  * Abstract data type that defines the possible types for values in DataWeave
  */
trait Type {

  /**
   * The value class that coerce returns. Each concrete type narrows it, so callers of a known type
   * get a precise result type without casting.
   */
  type V <: Value[_]

  /**
   * Each type derives this from another type's weight, so the numbers are relative. For example,
   * StringType is 9990, ArrayType is 9980, and ObjectType is 9970.
   */
  def weight: Int

  def name: String

  /**
   * The value itself serves as the location source, so a failed coercion reports the value's own
   * location. The schema defaults to None.
   */
  def coerce(value: Value[_], schema: Option[Value[Schema]] = None)(implicit ctx: EvaluationContext): V = {
    coerce(value, schema, value)
  }

  /**
   * The single abstract coercion. locationCapable is passed on to ValueTransformer; in UnionType
   * it also supplies the location for the failure exception.
   */
  def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): V

  /**
   * For callers that hold the context as a plain argument. It forwards with no schema, so the
   * value is again its own location source.
   */
  def coerce(value: Value[_], ctx: EvaluationContext): V = coerce(value)(ctx)

  override def toString: String = name

  /**
   * The order of checks matters. Identity comes first, then union membership, then AnyType on
   * either side, and equality last. So StringType.isInstanceOf(UnionType(Seq(NumberType,
   * StringType))) is true through the union branch. AnyType.isInstanceOf(StringType) is also true,
   * because AnyType counts as compatible in both directions.
   */
  def isInstanceOf(to: Type): Boolean = {
    if (this == to)
      true
    else to match {
      case UnionType(ofType) => ofType.exists(t2 => this.isInstanceOf(t2))
      case t if t == AnyType || this == AnyType => true
      case _ => this == to
    }
  }

  /**
   * Only ExtendedType sets this. Built-in types have no parent here, so their inheritsFrom holds
   * just themselves.
   */
  def superType: Option[Type] = None

  /**
   * Built-in types report true. ExtendedType reports false, and superSystemType uses this flag to
   * know where to stop.
   */
  def isSystemType: Boolean = true

  /**
   * Builds the chain from the root down, appending this type after its ancestors. For
   * ExtendedType("B", ExtendedType("A", StringType)) the result is Seq(StringType, A, B).
   */
  def inheritsFrom: Seq[Type] = {
    val superTypes = superType match {
      case Some(st) => st.inheritsFrom
      case None => Seq.empty
    }
    superTypes :+ this
  }

  /**
   * The nearest built-in ancestor. Built-ins return None, and AsDelegateValue then has nothing to
   * coerce through.
   */
  def superSystemType: Option[Type] = None

  /**
   * Judges by the type the value reports. An AsDelegateValue is therefore checked against its
   * extended type, not the type of the value it wraps.
   */
  def accepts(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    value.valueType.isInstanceOf(this)
  }

}

object Type {
  /**
   * Creates the type but does not register or look it up anywhere. Two calls with the same name
   * and base are equal as case class instances.
   */
  def extend(typeName: String, from: Type) = ExtendedType(typeName, from)
}

case class ExtendedType(typeName: String, from: Type) extends Type {
  override type V = Value[_]

  override def name: String = typeName

  /**
   * If the generic checks fail, this falls back to the base type, so ExtendedType("E",
   * StringType).isInstanceOf(StringType) is true. The reverse, StringType.isInstanceOf(E), stays
   * false, because StringType only matches E by equality.
   */
  override def isInstanceOf(to: Type): Boolean = super.isInstanceOf(to) || from.isInstanceOf(to)

  override def superType: Option[Type] = Some(from)

  override def isSystemType: Boolean = false

  /**
   * Descends through nested extensions until it reaches a built-in type. For ExtendedType("B",
   * ExtendedType("A", StringType)) it skips A, which is not a system type, and returns StringType.
   */
  override def superSystemType: Option[Type] = if (from.isSystemType) Some(from) else from.superSystemType

  /**
   * The base type does the coercion, then the result is wrapped so it reports this extended type.
   * locationCapable is passed on, so the base coercion reports the supplied location.
   */
  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    new AsDelegateValue(from.coerce(value, schema, locationCapable), this)
  }

  /**
   * Ranks one step below the base type. An extension of StringType gets 9980, and an extension of
   * that gets 9970.
   */
  override def weight: Int = from.weight - 10
}

/**
  * Wraps a value so that it reports the given type, coercing through the type's system type when needed.
  */
class AsDelegateValue(v: Value[_], t: Type) extends DelegateValue[Any] {
  /**
   * The wrapped value can be null, for example when a coercion returned null, so the location
   * falls back to UnknownLocation instead of failing.
   */
  override def location(): Location = if (v != null) v.location() else UnknownLocation

  /**
   * When t fits the wrapped value's type, v is returned unchanged. For an extension of StringType
   * wrapping a string, t.isInstanceOf(StringType) is true through the fallback to the base type.
   * Otherwise v is coerced again through the nearest built-in ancestor. When there is none,
   * meaning t is itself a built-in that does not fit, this throws.
   */
  override def value(implicit ctx: EvaluationContext): Value[_] = {
    if (t.isInstanceOf(v.valueType)) {
      v
    } else {
      t.superSystemType match {
        case Some(superSystemType) => superSystemType.coerce(v, schema)
        case _ => throw new UnsupportedTypeCoercionException(location(), v.valueType, t)
      }
    }
  }

  /**
   * Always reports t, whatever value is wrapped. This is how an extended type stays visible to
   * accepts and isInstanceOf checks.
   */
  override def valueType(implicit ctx: EvaluationContext): Type = t

  /**
   * Resolves and materializes the inner value, then wraps it again so the materialized result
   * still reports t.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[_] = new AsDelegateValue(value.materialize, t)
}

case class UnionType(of: Seq[Type]) extends Type {

  type V = Value[Any]

  /**
   * Joins the member names in declaration order. Seq(NumberType, StringType) gives "Number |
   * String", and an empty union gives an empty name.
   */
  override def name: String = of.map(_.name).mkString(" | ")

  /**
   * Members are tried in declaration order, and the first one that coerces without throwing wins,
   * so the order of `of` decides the result. If every member fails, or `of` is empty, an
   * UnsupportedTypeCoercionException is thrown.
   */
  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[Any] = {
    import scala.util.Try
    // The map runs every member's coercion inside a Try before find picks the first success. With
    // a strict Seq, later members therefore also run after an earlier one has succeeded. Their
    // exceptions are captured and only surface as the combined failure below.
    of.map {
      (t) => Try {
        t.coerce(value, schema, locationCapable)
      }
    }.find(_.isSuccess).getOrElse(throw new UnsupportedTypeCoercionException(locationCapable.location(), value.valueType, this)).get
  }

  /**
   * Overrides the base check, so no identity or AnyType shortcut applies. The answer depends only
   * on the members, which means an empty union returns false for every target, AnyType included.
   */
  override def isInstanceOf(to: Type): Boolean = {
    of.exists(_.isInstanceOf(to))
  }

  /**
   * Same weight as StringType, 9990.
   */
  override def weight: Int = AnyType.weight - 10
}

object StringType extends Type {
  type V = Value[String]

  override def name: String = "String"

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): StringValue = {
    // Like most types here, this passes the target value class to ValueTransformer as a type
    // parameter, and that parameter selects the conversion. Conversion failures come from
    // ValueTransformer.
    ValueTransformer.to[StringValue](value, schema, locationCapable)
  }

  override def weight: Int = AnyType.weight - 10
}

object BinaryType extends Type {
  override type V = Value[Array[Byte]]

  override def name: String = TypeLiteral.BINARY_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): BinaryValue = {
    ValueTransformer.to[BinaryValue](value, schema, locationCapable)
  }

  /**
   * Ranks under String, at 9980.
   */
  override def weight: Int = StringType.weight - 10
}

object DateTimeType extends Type {
  override type V = Value[ZonedDateTime]

  override def name: String = TypeLiteral.DATETIME_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): DateTimeValue = {
    ValueTransformer.to[DateTimeValue](value, schema, locationCapable)
  }

  /**
   * Ranks under LocalDateTime, at 9970, so the zoned form ranks below the local one.
   */
  override def weight: Int = LocalDateTimeType.weight - 10
}

object LocalDateTimeType extends Type {
  override type V = Value[LocalDateTime]

  override def name: String = TypeLiteral.LOCALDATETIME_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): LocalDateTimeValue = {
    ValueTransformer.to[LocalDateTimeValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object TimeType extends Type {
  override type V = Value[OffsetTime]

  override def name: String = TypeLiteral.TIME_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): TimeValue = {
    ValueTransformer.to[TimeValue](value, schema, locationCapable)
  }

  /**
   * A time with an offset ranks under the local time, as DateTime does under LocalDateTime.
   */
  override def weight: Int = LocalTimeType.weight - 10
}

object LocalTimeType extends Type {
  override type V = Value[LocalTime]

  override def name: String = TypeLiteral.LOCALTIME_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): LocalTimeValue = {
    ValueTransformer.to[LocalTimeValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object PeriodType extends Type {
  override type V = Value[TemporalAmount]

  override def name: String = TypeLiteral.PERIOD_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): PeriodValue = {
    ValueTransformer.to[PeriodValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object TimeZoneType extends Type {
  override type V = Value[ZoneOffset]

  override def name: String = TypeLiteral.TIMEZONE_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): TimeZoneValue = {
    ValueTransformer.to[TimeZoneValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object LocalDateType extends Type {
  override type V = Value[LocalDate]

  override def name: String = TypeLiteral.DATE_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): LocalDateValue = {
    ValueTransformer.to[LocalDateValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object KeyType extends Type {
  /**
   * Unlike most types, V is the concrete KeyValue class itself rather than a Value[...] of a
   * payload.
   */
  override type V = KeyValue

  override def name: String = "Key"

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): KeyValue = {
    ValueTransformer.to[KeyValue](value, schema, locationCapable)
  }

  /**
   * A key is a name that may carry attributes, so it ranks just under NameType.
   */
  override def weight: Int = NameType.weight - 10
}

object KeyValuePairType extends Type {
  override type V = Value[KeyValuePair]

  override def name: String = "KeyValuePair"

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): KeyValuePairValue = {
    ValueTransformer.to[KeyValuePairValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object NamespaceType extends Type {
  override type V = Value[Namespace]

  override def name: String = TypeLiteral.NAME_SPACE_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NamespaceValue = {
    ValueTransformer.to[NamespaceValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object RangeType extends Type {
  override type V = Value[Range]

  override def name: String = TypeLiteral.RANGE_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): RangeValue = {
    ValueTransformer.to[RangeValue](value, schema, locationCapable)
  }

  /**
   * A range is an array of numbers, so it ranks just under ArrayType.
   */
  override def weight: Int = ArrayType.weight - 10
}

object ArrayType extends Type {
  type V = Value[ArraySeq]

  override def name: String = TypeLiteral.ARRAY_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): ArrayValue = {
    ValueTransformer.to[ArrayValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object BooleanType extends Type {
  type V = Value[Boolean]

  override def name: String = TypeLiteral.BOOLEAN_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): BooleanValue = {
    ValueTransformer.to[BooleanValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object AttributesType extends Type {
  override type V = AttributesValue

  override def name: String = TypeLiteral.ATTRIBUTES_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): AttributesValue = {
    ValueTransformer.to[AttributesValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object NameType extends Type {
  override type V = Value[QualifiedName]

  override def name: String = TypeLiteral.NAME_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NameValue = {
    ValueTransformer.to[NameValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object NameValuePairType extends Type {
  override type V = Value[NameValuePair]

  override def name: String = TypeLiteral.NAME_VALUE_PAIR_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NameValuePairValue = {
    ValueTransformer.to[NameValuePairValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object NumberType extends Type {
  type V = Value[Number]

  override def name: String = TypeLiteral.NUMBER_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NumberValue = {
    ValueTransformer.to[NumberValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object ObjectType extends Type {
  type V = Value[ObjectSeq]

  override def name: String = TypeLiteral.OBJECT_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): ObjectValue = {
    ValueTransformer.to[ObjectValue](value, schema, locationCapable)
  }

  /**
   * Also 9970, the same as RangeType and KeyType, so weight alone does not order these types
   * against each other.
   */
  override def weight: Int = ArrayType.weight - 10
}

object RegexType extends Type {
  type V = Value[Regex]

  override def name: String = TypeLiteral.REGEX_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): RegexValue = {
    ValueTransformer.to[RegexValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object SchemaType extends Type {
  override type V = Value[Schema]

  override def name: String = TypeLiteral.SCHEMA_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[Schema] = {
    // The target is the generic Value[Schema] rather than a dedicated value class, so the result
    // type is the same as V.
    ValueTransformer.to[Value[Schema]](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object UriType extends Type {
  override type V = Value[URI]

  override def name: String = TypeLiteral.URI_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): UriValue = {
    ValueTransformer.to[UriValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object FunctionType extends Type {
  override type V = FunctionValue

  override def name: String = TypeLiteral.FUNCTION_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): FunctionValue = {
    ValueTransformer.to[FunctionValue](value, schema, locationCapable)
  }

  /**
   * Same weight as StringType, 9990.
   */
  override def weight: Int = AnyType.weight - 10
}

object NullType extends Type {
  override type V = Value[Null]

  override def name: String = TypeLiteral.NULL_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): NullValue = {
    // Ignores both the input and the schema and always returns NullValue. Coercing to null
    // therefore never fails, whatever the input.
    NullValue
  }

  /**
   * Ranks directly under AnyType, at 9990.
   */
  override def weight: Int = AnyType.weight - 10
}

object TypeType extends Type {
  override type V = Value[Type]

  override def name: String = TypeLiteral.TYPE_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): TypeValue = {
    ValueTransformer.to[TypeValue](value, schema, locationCapable)
  }

  override def weight: Int = StringType.weight - 10
}

object AnyType extends Type {
  override type V = Value[_]

  override def name: String = TypeLiteral.ANY_TYPE_NAME

  override def coerce(value: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // Returns the input unchanged and never fails. An extension of AnyType therefore wraps the
    // original value as it is.
    value
  }

  /**
   * The root of the weight chain. Every other weight is derived from this one by subtracting 10
   * per step.
   */
  override def weight: Int = 10000
}
