/*
 * Holds optional class, format, unit and locale attributes and reads each back as an optional
 * string. DefaultSchema stores raw values through chained setters that mutate and return the same
 * instance, and each getter converts its stored value to a string on every call.
 */
package com.garletia.weave.model.structure.schema

import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values

trait Schema {
  def `class`: Option[String]

  def format: Option[String]

  def unit: Option[String]

  def locale: Option[String]

}

class DefaultSchema extends Schema {

  private var classValue : Option[values.Value[_]] = None
  private var formatValue : Option[values.Value[_]]  = None
  private var unitValue : Option[values.Value[_]]  = None
  private var localeValue : Option[values.Value[_]]  = None


  /**
   * A repeated call replaces the earlier value.
   */
  def withClass(classValue: values.Value[_]): DefaultSchema = {
    this.classValue = Some(classValue)
    this
  }

  def withFormat(formatValue: values.Value[_]): DefaultSchema = {
    this.formatValue = Some(formatValue)
    this
  }

  def withUnit(unitValue: values.Value[_]): DefaultSchema = {
    this.unitValue = Some(unitValue)
    this
  }

  def withLocale(localeValue: values.Value[_]): DefaultSchema = {
    this.localeValue = Some(localeValue)
    this
  }


  /**
   * An unset field gives None without coercing; otherwise coercion and evaluation run with null
   * passed for their context arguments.
   */
  override def `class`: Option[String] = classValue.map(StringType.coerce(_)(null).evaluate(null))

  override def format: Option[String] = formatValue.map(StringType.coerce(_)(null).evaluate(null))

  override def unit: Option[String] = unitValue.map(StringType.coerce(_)(null).evaluate(null))

  override def locale: Option[String] = localeValue.map(StringType.coerce(_)(null).evaluate(null))

}
