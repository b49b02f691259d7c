/*
 * Coerces a value to a regex. Regex-typed values pass through, strings become a pattern that
 * matches their text literally, and other types fail.
 */
package com.garletia.weave.model.values.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.types.{RegexType, StringType, Type}
import com.garletia.weave.model.values.{RegexValue, SchemaValue, Value}

import scala.util.matching.Regex

class RegexValueTypeCoercionValue(val c: Value) extends RegexValue with DelegateLocationCapable {
  override val delegate: LocationCapable = c
  override def evaluate(implicit ctx: EvaluationContext):Regex = {
    c.valueType match {
      case sourceType: Type if sourceType.isAssignableFrom(RegexType) =>
        c.evaluate.asInstanceOf[Regex]
      case sourceType: Type if sourceType.isAssignableFrom(StringType) =>
        val str = c.evaluate.asInstanceOf[String]
        // Quoting turns off metacharacters, so "a.b" matches only the exact text "a.b" and not
        // "axb".
        new Regex(Regex.quote(str))
      // The error names the source type and this coercion's own target type.
      case _ => throw new UnsupportedTypeCoercionException(c.location(), c.valueType, this.valueType)
    }
  }

  override def schema(implicit ctx: EvaluationContext):Option[SchemaValue] = c.schema
}
