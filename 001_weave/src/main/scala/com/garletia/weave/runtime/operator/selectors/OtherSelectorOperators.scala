/*
 * Selector operators for values that are not plain objects or arrays: fields of dates, times and
 * periods, schema properties, descendants and attributes. Each binary one takes the selected value
 * on the left and a name on the right. The date and time selectors share TemporalFieldHelper, so
 * their field names and failure behaviour match. A name that picks nothing raises
 * KeyNotFoundException or AttributeNotFoundException, which the null-safe and exists selector
 * nodes turn into null or false; the array variants instead skip elements that have nothing to
 * give.
 */
package com.garletia.weave.runtime.operator.selectors

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.model.values.helper.AttributeHelper
import com.garletia.weave.module.core.exception.KeyNotFoundException
import com.garletia.weave.module.core.functions.{BinaryFunctionValue, UnaryFunctionValue}
import com.garletia.weave.runtime.exception.AttributeNotFoundException
import org.threeten.bp.temporal.{ChronoField, ChronoUnit, IsoFields, TemporalAccessor, TemporalAmount}
import spire.math.Number

/**
 * Selects a field of a date or time by name: year, month, day, hour, minutes, seconds,
 * milliseconds, nanoseconds, dayOfWeek, dayOfYear, quarter, offsetSeconds.
 */
object TemporalFieldHelper {
  /**
   * Date fields come from ChronoField, except quarter, which is the ISO quarter-of-year (1 to 4).
   */
  private val fields = Map(
    "year" -> ChronoField.YEAR, "month" -> ChronoField.MONTH_OF_YEAR, "day" -> ChronoField.DAY_OF_MONTH,
    "hour" -> ChronoField.HOUR_OF_DAY, "minutes" -> ChronoField.MINUTE_OF_HOUR, "seconds" -> ChronoField.SECOND_OF_MINUTE,
    "milliseconds" -> ChronoField.MILLI_OF_SECOND, "nanoseconds" -> ChronoField.NANO_OF_SECOND,
    "dayOfWeek" -> ChronoField.DAY_OF_WEEK, "dayOfYear" -> ChronoField.DAY_OF_YEAR,
    "quarter" -> IsoFields.QUARTER_OF_YEAR, "offsetSeconds" -> ChronoField.OFFSET_SECONDS)

  def select(temporal: TemporalAccessor, name: Value[_ <: Any], value: Value[_])(implicit ctx: EvaluationContext): Value[_] = {
    val fieldName = NameType.coerce(name).evaluate.name
    // A known name that the value doesn't carry is treated as unknown. Selecting year on a time,
    // or hour on a local date, throws KeyNotFoundException rather than the library's
    // unsupported-field error.
    fields.get(fieldName).filter(temporal.isSupported) match {
      // The number takes the selected temporal value as its location, not the name.
      case Some(field) => NumberValue(Number(temporal.getLong(field)), value)
      case None => throw new KeyNotFoundException(name.location(), NameType.coerce(name).evaluate)
    }
  }
}

object LocalDateValueSelectorOperator extends BinaryFunctionValue {
  override val L = LocalDateType
  override val R = NameType

  /**
   * leftValue.evaluate gives the temporal object, and the whole left value is passed on as the
   * result's location.
   */
  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = TemporalFieldHelper.select(leftValue.evaluate, rightValue, leftValue)
}

object DateTimeValueSelectorOperator extends BinaryFunctionValue {
  override val L = DateTimeType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = TemporalFieldHelper.select(leftValue.evaluate, rightValue, leftValue)
}

object LocalDateTimeValueSelectorOperator extends BinaryFunctionValue {
  override val L = LocalDateTimeType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = TemporalFieldHelper.select(leftValue.evaluate, rightValue, leftValue)
}

object TimeValueSelectorOperator extends BinaryFunctionValue {
  override val L = TimeType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = TemporalFieldHelper.select(leftValue.evaluate, rightValue, leftValue)
}

object LocalTimeValueSelectorOperator extends BinaryFunctionValue {
  override val L = LocalTimeType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = TemporalFieldHelper.select(leftValue.evaluate, rightValue, leftValue)
}

/**
 * A period field: years, months, days, hours, minutes, seconds.
 */
object PeriodValueSelectorOperator extends BinaryFunctionValue {
  override val L = PeriodType
  override val R = NameType

  private val units = Map("years" -> ChronoUnit.YEARS, "months" -> ChronoUnit.MONTHS, "days" -> ChronoUnit.DAYS,
    "hours" -> ChronoUnit.HOURS, "minutes" -> ChronoUnit.MINUTES, "seconds" -> ChronoUnit.SECONDS)

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val amount: TemporalAmount = leftValue.evaluate
    // A unit must be both known and among the amount's own units. A Period reports years, months
    // and days, and a Duration only seconds and nanos, so minutes on a 90-second duration throws
    // rather than returning 1.
    units.get(rightValue.evaluate.name).filter(amount.getUnits.contains) match {
      // For a Period each unit is read separately and not normalised, so P1Y14M gives months 14.
      case Some(unit) => NumberValue(Number(amount.get(unit)), leftValue)
      case None => throw new KeyNotFoundException(rightValue.location(), rightValue.evaluate)
    }
  }
}

/**
 * payload.^name: a property of the value's schema.
 */
object SchemaValueSelectorOperator extends BinaryFunctionValue {
  override val L = AnyType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    // A value with no schema and an unrecognised property name both lead to the same
    // KeyNotFoundException; a property that is found becomes a string value.
    val property = leftValue.schema.map(_.evaluate).flatMap { schema =>
      rightValue.evaluate.name match {
        case "class" => schema.`class`
        case "format" => schema.format
        case "unit" => schema.unit
        case "locale" => schema.locale
        case _ => None
      }
    }
    property.map(StringValue(_, leftValue)).getOrElse(throw new KeyNotFoundException(rightValue.location(), rightValue.evaluate))
  }
}

/**
 * payload.^: the value's schema.
 */
object AllSchemaSelectorOperator extends UnaryFunctionValue {
  override val R = AnyType

  /**
   * Unlike the named form, a missing schema gives null rather than an error.
   */
  override def evaluate(v: R.V)(implicit ctx: EvaluationContext): Value[_] = v.schema.getOrElse(NullValue)
}

/**
 * payload..: every value nested below this one. The value is materialized first, as its
 * descendants walk each nested value twice.
 */
object DescendantsSelectorOperator extends UnaryFunctionValue {
  override val R = AnyType

  override def evaluate(v: R.V)(implicit ctx: EvaluationContext): Value[_] = v.materialize.evaluate match {
    // Values that hold no nested values, such as numbers, give an empty array instead of failing.
    case container: ValueContainer => ArrayValue(container.descendants, v)
    case _ => ArrayValue(Seq(), v)
  }
}

/**
 * payload.@: the attributes of the value, as an object.
 */
object AllAttributesSelectorOperator extends UnaryFunctionValue {
  override val R = AnyType

  override def evaluate(v: R.V)(implicit ctx: EvaluationContext): Value[_] =
    // A value with no attributes throws here, which the null-safe selector form turns into null.
    AttributeHelper.attributesAsObject(v).getOrElse(throw new AttributeNotFoundException(v.location(), "@"))
}

object ArrayAllAttributesSelectorOperator extends UnaryFunctionValue {
  override val R = ArrayType

  override def evaluate(v: R.V)(implicit ctx: EvaluationContext): Value[_] =
    // Elements without attributes are dropped, so the result can be shorter than the array and no
    // longer lines up with it by index.
    ArrayValue(v.evaluate.toList.flatMap(e => AttributeHelper.attributesAsObject(e)), v)
}

/**
 * payload.*@name: every attribute value with that name.
 */
object ObjectAttributeMultiValueSelectorOperator extends BinaryFunctionValue {
  override val L = AnyType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] =
    // A value with no attributes and an allValuesOf that finds nothing both raise the same error.
    AttributeHelper.attributesAsObject(leftValue).flatMap(_.evaluate.allValuesOf(rightValue)) match {
      case Some(values) => ArrayValue(values, leftValue)
      case None => throw new AttributeNotFoundException(rightValue.location(), rightValue.evaluate.name)
    }
}

object ArrayAttributeMultiValueSelectorOperator extends BinaryFunctionValue {
  override val L = ArrayType
  override val R = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    // An element with no attributes, or without the name, contributes nothing. The values from all
    // elements are flattened into one array, so the result is an empty array rather than an error.
    val selected = leftValue.evaluate.toList.flatMap(e => AttributeHelper.attributesAsObject(e).flatMap(_.evaluate.allValuesOf(rightValue)).map(_.toList).getOrElse(Nil))
    ArrayValue(selected, leftValue)
  }
}
