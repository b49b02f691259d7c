/*
 * Turns parsed literal, structure and type AST nodes into interpreted value nodes. Child AST nodes
 * are turned into nodes recursively through transform, transformSeq and transformOption. Date and
 * time literals are parsed eagerly with threeten-bp, and most parse failures are rethrown as
 * InvalidDateLiteralException carrying the literal's location. Type and trait names are resolved
 * through typeMap and traitMap, and unknown names raise InternalErrorException. staticTypeOf reads
 * the same typeMap but falls back to AnyType instead of throwing.
 */
package com.garletia.weave.interpreted.transform

import java.net.URI

import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.interpreted.node.selectors.{ExistsSelectorNode, NullSafeNode}
import com.garletia.weave.interpreted.node.structure._
import com.garletia.weave.interpreted.node.structure.schema.SchemaNode
import com.garletia.weave.model.traits._
import com.garletia.weave.model.types._
import com.garletia.weave.module.exception.InternalErrorException
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure.{FromOrdinalLocalDateFormat, FromUnknownLocalDateFormat, FromWeekLocalDateFormat, LocalDateFormat}
import com.garletia.weave.parser.ast.types._
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.exception.InvalidDateLiteralException
import com.garletia.weave.parser.location.Location
import org.threeten.bp.format.{DateTimeFormatter, DateTimeParseException}
import org.threeten.bp.{DateTimeException, Duration, LocalDate, LocalDateTime, LocalTime, OffsetTime, Period, ZoneId, ZoneOffset, ZonedDateTime}

import scala.util.Try

trait EngineStructureTransformations extends AstTransformation with VariableTransformations {

  /**
   * Keys are all lowercase, and every lookup lowercases the name first, so "String" and "STRING"
   * both give StringType; a key containing uppercase letters could never match. Note that "date"
   * maps to LocalDateType and "key" to NameType.
   */
  val typeMap: Map[String, Type] = Map(
    "string" -> StringType,
    "array" -> ArrayType,
    "object" -> ObjectType,
    "boolean" -> BooleanType,
    "number" -> NumberType,
    "range" -> RangeType,
    "uri" -> UriType,
    "datetime" -> DateTimeType,
    "localdatetime" -> LocalDateTimeType,
    "date" -> LocalDateType,
    "localtime" -> LocalTimeType,
    "time" -> TimeType,
    "timezone" -> TimeZoneType,
    "period" -> PeriodType,
    "binary" -> BinaryType,
    "null" -> NullType,
    "any" -> AnyType,
    "function" -> FunctionType,
    "type" -> TypeType,
    "regex" -> RegexType,
    "key" -> NameType)

  /**
   * Unlike typeMap, trait lookups are case-sensitive because transformTraitNode uses the name as
   * written, so "leapYear" matches but "leapyear" raises InternalErrorException.
   */
  val traitMap: Map[String, Trait] = Map(
    "empty" -> EmptyTrait,
    "blank" -> BlankTrait,
    "even" -> EvenTrait,
    "odd" -> OddTrait,
    "integer" -> IntegerTrait,
    "decimal" -> DecimalTrait,
    "leapYear" -> LeapYearTrait
  )

  /**
   * ZonedDateTime.parse accepts only the ISO zoned form (date, 'T', time, then an offset with an
   * optional bracketed region); any other text becomes InvalidDateLiteralException at location.
   */
  def transformDateTimeNode(dateTime: String, location: Location): DateTimeNode = {
    try {
      //TODO evaluate literals in another step
      new DateTimeNode(ZonedDateTime.parse(dateTime))
    } catch {
      case e: DateTimeParseException => throw new InvalidDateLiteralException(location, dateTime)
    }
  }

  def transformStringNode(v: String): StringNode = {
    new StringNode(v)
  }

  /**
   * OffsetTime.parse requires an offset, as in "10:15:30+01:00"; a time without one fails here,
   * and transformLocalTimeNode handles that form instead.
   */
  def transformTimeNode(time: String, location: Location): TimeNode = {
    try {
      new TimeNode(OffsetTime.parse(time))
    } catch {
      case e: DateTimeParseException => throw new InvalidDateLiteralException(location, time)
    }
  }

  def transformStringInterpolationNode(v: Seq[AstNode]): ValueNode[String] = {
    // Parts are transformed in source order; joining them into a string happens inside
    // StringInterpolationNode.
    new StringInterpolationNode(transformSeq(v))
  }

  def transformLocalDateTimeNode(dateTime: String, location: Location): LocalDateTimeNode = {
    try {
      new LocalDateTimeNode(LocalDateTime.parse(dateTime))
    } catch {
      case e: DateTimeParseException => throw new InvalidDateLiteralException(location, dateTime)
    }
  }

  def transformUriNode(uri: String): UriNode = {
    // URI.create throws IllegalArgumentException for malformed text, and this method does not
    // catch it.
    new UriNode(URI.create(uri))
  }

  def transformConditionalNode(value: AstNode, cond: AstNode): ConditionalValueNode = {
    // The condition is always present here, so it is always wrapped in Some.
    new ConditionalValueNode(transform(value), Some(transform(cond)))
  }

  def transformPeriodNode(period: String): PeriodNode = {
    // The presence of 'T' picks the kind: "PT2H" and "P1DT2H" become a Duration, while "P1Y2M"
    // becomes a Period. Parse errors are not caught, so they propagate as DateTimeParseException.
    if (period.contains('T')) {
      new PeriodNode(Duration.parse(period))
    } else {
      new PeriodNode(Period.parse(period))
    }
  }

  def transformRegexNode(regex: String): RegexNode = {
    new RegexNode(regex)
  }

  /**
   * A type written in the script: system types by name (either case), a name declared with %type,
   * or the system type a composed type is built on. An unknown type name becomes an internal error
   * at the literal's location rather than a null node.
   */
  def transformTypeNode(typeNode: WeaveTypeNode): ValueNode[_] = {
    // The schema is transformed before the match in every case, even though the variable-reference
    // branch does not use it.
    val asSchema: Option[SchemaNode] = transformOption(typeNode.asSchema)
    typeNode match {
      case SimpleTypeNode(typeId, _) => new TypeNode(typeOf(typeId, typeNode.location()), asSchema)
      // This guard must stay before the next case. A name absent from typeMap, such as a %type
      // alias, resolves as a variable; if the cases were swapped, typeOf would throw for every
      // alias.
      case TypeReferenceNode(variable, _) if !typeMap.contains(variable.name.toLowerCase) => transformVariableReferenceNode(variable)
      case TypeReferenceNode(variable, _) => new TypeNode(typeOf(variable.name, typeNode.location()), asSchema)
      // Composed types keep only their base system type, and anything unmatched (for example a
      // union) falls through to AnyType.
      case _: ObjectTypeNode | _: KeyValueTypeNode | _: NameValueTypeNode => new TypeNode(ObjectType, asSchema)
      case _: ArrayTypeNode => new TypeNode(ArrayType, asSchema)
      case _: FunctionTypeNode => new TypeNode(FunctionType, asSchema)
      case _: TypeTypeNode => new TypeNode(TypeType, asSchema)
      case _: KeyTypeNode => new TypeNode(NameType, asSchema)
      case _ => new TypeNode(AnyType, asSchema)
    }
  }

  /**
   * The type a function parameter's argument is coerced to; names not known as system types, such
   * as %type declarations, accept any value.
   */
  def staticTypeOf(typeNode: WeaveTypeNode): Type = typeNode match {
    case SimpleTypeNode(typeId, _) => typeMap.getOrElse(typeId.toLowerCase, AnyType)
    case TypeReferenceNode(variable, _) => typeMap.getOrElse(variable.name.toLowerCase, AnyType)
    // Recurses on both sides, so String | Number gives UnionType(Seq(StringType, NumberType)), and
    // a three-way union nests another UnionType on one side.
    case UnionTypeNode(left, right, _) => UnionType(Seq(staticTypeOf(left), staticTypeOf(right)))
    case _: ObjectTypeNode => ObjectType
    case _: ArrayTypeNode => ArrayType
    case _: FunctionTypeNode => FunctionType
    case _: TypeTypeNode => TypeType
    case _ => AnyType
  }

  def typeOf(typeName: String, location: Location): Type = {
    // getOrElse takes its default by name, so the exception is built and thrown only when the
    // lowercased name is missing.
    typeMap.getOrElse(typeName.toLowerCase, throw new InternalErrorException(location, s"Unknown type $typeName"))
  }

  def transformTimeZoneNode(timeZone: String, location: Location): TimeZoneNode = {
    try {
      // Tries a fixed offset first, such as "+02:00" or "Z"; DateTimeParseException is itself a
      // DateTimeException, so either failure leads to the region lookup.
      return new TimeZoneNode(ZoneOffset.of(timeZone))
    } catch {
      case e@(_: DateTimeParseException | _: DateTimeException) =>
        try {
          // The region is resolved with the SHORT_IDS aliases (e.g. "EST"), and the offset is
          // taken at the current moment. As a result, a region with daylight saving yields
          // different offsets depending on when the script is transformed.
          return new TimeZoneNode(LocalDateTime.now().atZone(ZoneId.of(timeZone, ZoneId.SHORT_IDS)).getOffset)
        } catch {
          // Unknown region IDs throw subclasses of DateTimeException, and all of them are reported
          // as an invalid literal.
          case e: DateTimeException => throw new InvalidDateLiteralException(location, timeZone)
        }
    }
  }

  def transformLocalDateNode(value: String, maybeFormat: Option[LocalDateFormat], location: Location): LocalDateNode = {
    try {
      new LocalDateNode(maybeFormat match {
        case Some(format) => format match {
          case FromOrdinalLocalDateFormat => LocalDate.parse(value, DateTimeFormatter.ISO_ORDINAL_DATE)
          case FromWeekLocalDateFormat => LocalDate.parse(value, DateTimeFormatter.ISO_WEEK_DATE)
          // Tries ISO local date, then ISO week date, then ISO ordinal date. When all three fail,
          // get rethrows the ordinal attempt's DateTimeParseException, which the catch below turns
          // into InvalidDateLiteralException.
          case FromUnknownLocalDateFormat =>
            Try {
              LocalDate.parse(value)
            } orElse Try {
              LocalDate.parse(value, DateTimeFormatter.ISO_WEEK_DATE)
            } orElse Try {
              LocalDate.parse(value, DateTimeFormatter.ISO_ORDINAL_DATE)
            } get
        }
        // Without a format, only the plain ISO local date form (year-month-day) is accepted.
        case None => LocalDate.parse(value)
      })
    } catch {
      case e: DateTimeParseException => throw new InvalidDateLiteralException(location, value)
    }
  }

  def transformNullNode(): NullNode = {
    new NullNode
  }

  def transformRangeNode(rangeStart: AstNode, rangeEnd: AstNode): RangeNode = {
    new RangeNode(transform(rangeStart), transform(rangeEnd))
  }

  /**
   * Elements written as (value) when condition are left out when the condition is false.
   */
  def transformArrayNode(v: Seq[AstNode]): ArrayNode = {
    ArrayNode(transformSeq(v))
  }

  def transformAttributesNode(attrs: Seq[AstNode]): AttributesNode = {
    new AttributesNode(transformSeq(attrs))
  }

  def transformObjectNode(elements: Seq[AstNode]): ValueNode[_] = {
    new DynamicObjectNode(transformSeq(elements))
  }

  def transformNameValuePairNode(key: AstNode, value: AstNode, cond: Option[AstNode]): NameValuePairNode = {
    new NameValuePairNode(transform(key), transform(value), transformOption(cond))
  }

  def transformNamespaceNode(prefix: NameIdentifier): NamespaceNode = {
    new NamespaceNode(prefix.name)
  }

  def transformLocalTimeNode(time: String, location: Location): LocalTimeNode = {
    try {
      new LocalTimeNode(LocalTime.parse(time))
    } catch {
      case e: DateTimeParseException => throw new InvalidDateLiteralException(location, time)
    }
  }

  def transformKeyValuePairNode(key: AstNode, value: AstNode, cond: Option[AstNode]): KeyValuePairNode = {
    new KeyValuePairNode(transform(key), transform(value), transformOption(cond))
  }

  def transformNameNode(keyName: AstNode, ns: Option[AstNode]): NameNode = {
    new NameNode(transform(keyName), transformOption(ns))
  }

  def transformTraitNode(traitName: String, location: Location): TraitNode = {
    // An unknown trait is reported at the literal's location rather than producing a node.
    traitMap.get(traitName) match {
      case Some(dwTrait) => new TraitNode(dwTrait)
      case None => throw new InternalErrorException(location, s"Unknown trait $traitName")
    }
  }

  def transformNumberNode(v: String): NumberNode = {
    // The numeric text is passed on unparsed, so any conversion happens inside NumberNode.
    new NumberNode(v)
  }

  def transformBooleanNode(value: String): BooleanNode = {
    // String.toBoolean accepts "true" or "false" in any case and throws IllegalArgumentException
    // for any other text.
    new BooleanNode(value.toBoolean)
  }

  def transformKeyNode(keyName: AstNode, ns: Option[AstNode], attr: Option[AstNode]): KeyNode = {
    // The name and namespace are first combined into a NameNode, whereas transformDynamicKeyNode
    // passes the transformed key expression directly.
    new KeyNode(transformNameNode(keyName, ns), transformOption(attr))
  }

  def transformDynamicKeyNode(keyName: AstNode, attr: Option[AstNode]): DynamicKeyNode = {
    new DynamicKeyNode(transform(keyName), transformOption(attr))
  }

  def transformNullSafeNode(selector: AstNode): NullSafeNode = {
    new NullSafeNode(transform(selector))
  }

  def transformExistsSelectorNode(selectable: AstNode): ExistsSelectorNode = {
    new ExistsSelectorNode(transform(selectable))
  }
}
