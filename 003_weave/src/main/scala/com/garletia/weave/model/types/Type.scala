/*
 * Singleton types for date-time, key, namespace and range values: each pairs a colon-prefixed name
 * with a coerce that passes the value to its matching ValueTransformer through Value.to and
 * returns the narrower value class.
 */
package com.garletia.weave.model.types

import com.garletia.weave.model.values._
import com.garletia.weave.model.values.transforming.ValueTransformer

object LocalDateTimeType extends Type {

  override def name: String = ":localdatetime"

  /**
   * Coerce converts nothing itself: the result and any failure come from value.to with the
   * transformer, so conversion rules live in ValueTransformer.
   */
  override def coerce(value: Value): LocalDateTimeValue = value.to(ValueTransformer.LocalDateTimeValueTransformer)
}

object TimeType extends Type {

  override def name: String = ":time"

  override def coerce(value: Value): TimeValue = value.to(ValueTransformer.TimeValueTransformer)
}

object LocalTimeType extends Type {

  override def name: String = ":localtime"

  override def coerce(value: Value): LocalTimeValue = value.to(ValueTransformer.LocalTimeValueTransformer)
}

object PeriodType extends Type {

  override def name: String = ":period"

  override def coerce(value: Value): PeriodValue = value.to(ValueTransformer.PeriodValueTransformer)
}

object TimeZoneType extends Type {

  override def name: String = ":timezone"

  override def coerce(value: Value): TimeZoneValue = value.to(ValueTransformer.TimeZoneValueTransformer)
}

object LocalDateType extends Type {

  /**
   * The name is ":date", not ":localdate", unlike ":localdatetime" and ":localtime", so it cannot
   * be derived from the object name.
   */
  override def name: String = ":date"

  override def coerce(value: Value): LocalDateValue = value.to(ValueTransformer.LocalDateValueTransformer)
}

object KeyType extends Type {

  override def name: String = ":key"

  /**
   * Keys and key-value pairs have separate types and transformers; ":key" yields only KeyValue.
   */
  override def coerce(value: Value): KeyValue = value.to(ValueTransformer.KeyValueTransformer)
}

object KeyValuePairType extends Type {
  override def name: String = ":keyvaluepair"

  override def coerce(value: Value): KeyValuePairValue = value.to(ValueTransformer.KeyValuePairValueTransformer)
}

object NamespaceType extends Type {

  override def name: String = ":namespace"

  override def coerce(value: Value): NamespaceValue = value.to(ValueTransformer.NamespaceValueTransformer)
}

object RangeType extends Type {
  /**
   * Like every object here, it holds no state, so coerce needs no call order.
   */
  override def name: String = ":range"

  override def coerce(value: Value): RangeValue = value.to(ValueTransformer.RangeValueTransformer)
}
