/*
 * Represents compiled regular expressions as weave values. The trait derives similarity and
 * materialization from `evaluate` and refuses ordering. MaterializedRegexValue stores a fixed
 * Regex with its location delegate and optional schema. The companion creates materialized values
 * from a Regex or from a pattern string, with or without a schema.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{RegexType, Type}
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable

import scala.util.matching.Regex

trait RegexValue extends Value[Regex] {

  type T = Regex

  override def valueType(implicit ctx: EvaluationContext): Type = RegexType

  /**
   * Any value the regex coercion rejects with these two exceptions counts as dissimilar rather
   * than failing the check.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {

    try {
      this.evaluate == RegexType.coerce(value).evaluate
    } catch {
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }
  }

  /**
   * Snapshots the current evaluation and keeps `this` as delegate, so the copy reports the
   * original's source location and schema. MaterializedRegexValue returns itself instead.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[Regex] =
    new MaterializedRegexValue(evaluate, this, schema)

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): spire.math.Number = throw new UnableToCompareException(this.location(), RegexType)

}

object RegexValue {
  def apply(value: Regex, delegate: LocationCapable, theSchema: Option[Value[Schema]]): MaterializedRegexValue = new MaterializedRegexValue(value, delegate, theSchema)

  def apply(value: Regex, delegate: LocationCapable): MaterializedRegexValue = new MaterializedRegexValue(value, delegate, None)

  /**
   * The string is compiled here, so a malformed pattern fails at construction rather than at first
   * match.
   */
  def apply(value: String, delegate: LocationCapable, theSchema: Option[Value[Schema]]): MaterializedRegexValue = new MaterializedRegexValue(new Regex(value), delegate, theSchema)
}

/**
 * `evaluate` ignores the context and always yields the stored regex.
 */
class MaterializedRegexValue(val value: Regex, override val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends RegexValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): Regex = value

  override def materialize(implicit ctx: EvaluationContext): Value[Regex] = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}
