package com.garletia.weave.engine.transform

import java.net.URI

import com.garletia.weave.engine.ast.selectors.{ExistsSelectorNode, NullSafeNode}
import com.garletia.weave.engine.ast.structure._
import com.garletia.weave.engine.ast.variables.NameSlot
import com.garletia.weave.engine.ast.{AstNode, StaticValueNode, ValueNode}
import com.garletia.weave.engine.exception.InternalErrorException
import com.garletia.weave.grammar.InvalidDateLiteralException
import com.garletia.weave.model.structure.{ObjectSeq, QualifiedName}
import com.garletia.weave.model.traits._
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.FunctionParameter
import com.garletia.weave.parser.ast.capabilities.location.Location
import com.garletia.weave.parser.ast.structure.schema.SchemaNode
import com.garletia.weave.parser.ast.structure.{FromOrdinalLocalDateFormat, FromUnknownLocalDateFormat, FromWeekLocalDateFormat, LocalDateFormat}
import org.threeten.bp.format.{DateTimeFormatter, DateTimeParseException}
import org.threeten.bp.{DateTimeException, Duration, LocalDate, LocalDateTime, LocalTime, OffsetTime, Period, ZoneId, ZoneOffset, ZonedDateTime}
import spire.math.Number

import scala.util.Try
import scala.util.matching.Regex

trait EngineStructureTransformations extends AstTransformation {

  /**
   * Keys are matched exactly and are case-sensitive. "date" maps to a local date, while "time"
   * maps to a time with offset.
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
    "null" -> NullType)

  /**
   * Keys are case-sensitive, so only "leapYear" has mixed case.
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
   * Parse failures are reported as an invalid date literal at the source location, so callers see
   * a user error instead of a parse exception.
   */
  def transformDateTimeNode(dateTime: String, location: Location): DateTimeNode = {
    try {
      //TODO evaluate literals in another step
      DateTimeNode(ZonedDateTime.parse(dateTime))
    } catch {
      case e: DateTimeParseException => throw new InvalidDateLiteralException(location, dateTime)
    }
  }

  def transformStringNode(v: String): StringNode = {
    StringNode(v)
  }

  def transformTimeNode(time: String, location: Location): TimeNode = {
    try {
      TimeNode(OffsetTime.parse(time))
    } catch {
      case e: DateTimeParseException => throw new InvalidDateLiteralException(location, time)
    }
  }

  def transformStringInterpolationNode(v: Seq[com.garletia.weave.parser.ast.ValueNode]): ValueNode[Any] = {
    StringInterpolationNode(transformSeq(v))
  }

  def transformLocalDateTimeNode(dateTime: String, location: Location): LocalDateTimeNode = {
    try {
      LocalDateTimeNode(LocalDateTime.parse(dateTime))
    } catch {
      case e: DateTimeParseException => throw new InvalidDateLiteralException(location, dateTime)
    }
  }

  def transformUriNode(uri: String): UriNode = {
    // URI.create throws IllegalArgumentException for text that is not a valid URI.
    UriNode(URI.create(uri))
  }

  def transformConditionalNode(value: com.garletia.weave.parser.ast.ValueNode, cond: com.garletia.weave.parser.ast.ValueNode): ConditionalNode = {
    ConditionalNode(transform(value), transform(cond))
  }

  def transformPeriodNode(period: String): PeriodNode = {
    // A 'T' means a time part is present, so it parses as a Duration. "PT1H" gives one hour, while
    // "P1DT2H" gives a 26-hour Duration rather than a Period. Without 'T' it parses as a
    // date-based Period, e.g. "P1Y2M".
    if (period.contains('T')) {
      PeriodNode(Duration.parse(period))
    } else {
      PeriodNode(Period.parse(period))
    }
  }

  def transformRegexNode(regex: String): RegexNode = {
    //FIXME add validation to regex constructor
    RegexNode(new Regex(regex))
  }

  /**
   * An unknown type name becomes an internal error at the literal's location rather than a null
   * node.
   */
  def transformTypeNode(typeValue: String, asSchema: Option[SchemaNode], location: Location): TypeNode = {
    typeMap.get(typeValue) match {
      case Some(dwType) => TypeNode(dwType, transformOption(asSchema))
      case None => throw new InternalErrorException(location, s"Unknown type $typeValue")
    }
  }

  /**
   * Accepts a fixed offset such as "+05:00" or "Z" first. Otherwise the text is read as a zone ID,
   * with ZoneId.SHORT_IDS aliases allowed, and reduced to that zone's offset at the current
   * moment. So a region literal can yield a different offset depending on when the script is
   * compiled, for example across a daylight-saving change.
   */
  def transformTimeZoneNode(timeZone: String, location: Location): TimeZoneNode = {
    try {
      return TimeZoneNode(ZoneOffset.of(timeZone))
    } catch {
      case e@(_: DateTimeParseException | _: DateTimeException) =>
        try {
          return TimeZoneNode(LocalDateTime.now().atZone(ZoneId.of(timeZone, ZoneId.SHORT_IDS)).getOffset)
        } catch {
          case e: DateTimeParseException => throw new InvalidDateLiteralException(location, timeZone)
        }
    }
  }

  def transformLocalDateNode(value: String, maybeFormat: Option[LocalDateFormat], location: Location): LocalDateNode = {
    try {
      LocalDateNode(maybeFormat match {
        case Some(format) => format match {
          case FromOrdinalLocalDateFormat => LocalDate.parse(value, DateTimeFormatter.ISO_ORDINAL_DATE)
          case FromWeekLocalDateFormat => LocalDate.parse(value, DateTimeFormatter.ISO_WEEK_DATE)
          // Tries plain ISO, then week, then ordinal, and the first success wins. If all three
          // fail, get rethrows the ordinal attempt's DateTimeParseException, which the outer catch
          // turns into a literal error.
          case FromUnknownLocalDateFormat =>
            Try {
              LocalDate.parse(value)
            } orElse Try {
              LocalDate.parse(value, DateTimeFormatter.ISO_WEEK_DATE)
            } orElse Try {
              LocalDate.parse(value, DateTimeFormatter.ISO_ORDINAL_DATE)
            } get
        }
        case None => LocalDate.parse(value)
      })
    } catch {
      case e: DateTimeParseException => throw new InvalidDateLiteralException(location, value)
    }
  }

  def transformNullNode(): NullNode = {
    NullNode()
  }

  /**
   * Both bounds must be Int literals; toInt throws NumberFormatException on anything else,
   * including values past Int range.
   */
  def transformRangeNode(rangeStart: String, rangeEnd: String): RangeNode = {
    val startInt: Int = rangeStart.toInt
    val endInt: Int = rangeEnd.toInt
    // Reversed bounds count down with step -1, so "5" and "2" give 5, 4, 3, 2. Without the step,
    // the range would be empty.
    RangeNode(if (startInt <= endInt) {
      Range.inclusive(startInt, endInt)
    } else {
      Range.inclusive(startInt, endInt).by(-1)
    })
  }

  def transformArrayNode(v: Seq[com.garletia.weave.parser.ast.ValueNode]): ArrayNode = {
    ArrayNode(transformSeq(v))
  }

  def transformAttributesNode(attrs: Seq[com.garletia.weave.parser.ast.ValueNode]): AttributesNode = {
    AttributesNode(transformSeq(attrs))
  }

  def transformObjectNode(elements: Seq[com.garletia.weave.parser.ast.ValueNode]): ValueNode[ObjectSeq] = {
    // Each transformed element must also be a StaticValueNode; otherwise the cast fails with
    // ClassCastException.
    ObjectNode(transformSeq(elements).asInstanceOf[Seq[AstNode with StaticValueNode]])
  }

  def transformFunctionNode(args: Seq[com.garletia.weave.parser.ast.structure.FunctionParameter], body: com.garletia.weave.parser.ast.ValueNode): FunctionNode = {
    FunctionNode(transformSeq(args), transform(body))
  }

  def transformNameValuePairNode(key: com.garletia.weave.parser.ast.ValueNode,
                                 value: com.garletia.weave.parser.ast.ValueNode,
                                 cond: Option[com.garletia.weave.parser.ast.ValueNode]): NameValuePairNode = {
    NameValuePairNode(transform(key), transform(value), transformOption(cond))
  }

  def transformNamespaceNode(prefix: com.garletia.weave.parser.ast.ValueNode): NamespaceNode = {
    NamespaceNode(transform(prefix))
  }

  def transformFunctionParameter(variable: com.garletia.weave.parser.ast.variables.NameSlot, defaultValue: Option[com.garletia.weave.parser.ast.ValueNode]): FunctionParameter = {
    // The transformed variable must be a NameSlot, or the cast throws ClassCastException.
    FunctionParameter(transform(variable).asInstanceOf[NameSlot], transformOption(defaultValue))
  }

  def transformLocalTimeNode(time: String, location: Location): LocalTimeNode = {
    try {
      LocalTimeNode(LocalTime.parse(time))
    } catch {
      case e: DateTimeParseException => throw new InvalidDateLiteralException(location, time)
    }
  }

  def transformKeyValuePairNode(key: com.garletia.weave.parser.ast.ValueNode,
                                value: com.garletia.weave.parser.ast.ValueNode,
                                cond: Option[com.garletia.weave.parser.ast.ValueNode]): KeyValuePairNode = {
    KeyValuePairNode(transform(key), transform(value), transformOption(cond))
  }

  def transformNameNode(keyName: com.garletia.weave.parser.ast.ValueNode, cond: Option[com.garletia.weave.parser.ast.ValueNode]): ValueNode[QualifiedName] = {
    NameNode(transform(keyName), transformOption(cond))
  }

  def transformTraitNode(traitName: String, location: Location): TraitNode = {
    traitMap.get(traitName) match {
      case Some(dwTrait) => TraitNode(dwTrait)
      case None => throw new InternalErrorException(location, s"Unknown trait $traitName")
    }
  }

  def transformNumberNode(v: String): NumberNode = {
    NumberNode(Number(v))
  }

  def transformBooleanNode(value: String): BooleanNode = {
    // Accepts "true" or "false" in any letter case; any other text throws
    // IllegalArgumentException.
    BooleanNode(value.toBoolean)
  }

  def transformKeyNode(keyName: com.garletia.weave.parser.ast.ValueNode,
                       ns: Option[com.garletia.weave.parser.ast.ValueNode],
                       attr: Option[com.garletia.weave.parser.ast.ValueNode]): ValueNode[QualifiedName] = {
    KeyNode(transform(keyName), transformOption(ns), transformOption(attr))
  }

  def transformDynamicKeyNode(keyName: com.garletia.weave.parser.ast.ValueNode, attr: Option[com.garletia.weave.parser.ast.ValueNode]): DynamicKeyNode = {
    KeyNode(transform(keyName), transformOption(attr))
  }

  def transformNullSafeNode(selector: com.garletia.weave.parser.ast.ValueNode): NullSafeNode = {
    NullSafeNode(transform(selector))
  }

  def transformExistsSelectorNode(selectable: com.garletia.weave.parser.ast.ValueNode): ExistsSelectorNode = {
    ExistsSelectorNode(transform(selectable))
  }
}
