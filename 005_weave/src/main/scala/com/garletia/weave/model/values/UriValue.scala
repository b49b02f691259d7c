/*
 * Represents a java.net.URI as a primitive runtime value of the URI type. materialize freezes the
 * evaluated URI into a MaterializedUriValue, which answers evaluate and materialize from its
 * stored fields and reports the schema it was given. Similarity coerces the other operand through
 * UriType and compares with ==. URIs cannot be ordered.
 */
package com.garletia.weave.model.values

import java.net.URI

import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{Type, UriType}
import com.garletia.weave.model.values.coercion.exception._
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import spire.math._

trait UriValue extends Value[URI] with PrimitiveValue {

  type T = URI

  override def valueType(implicit ctx : EvaluationContext): Type = UriType

  override def materialize(implicit ctx : EvaluationContext) : Value[URI] = {
    new MaterializedUriValue(evaluate, this, schema)
  }

  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // Two coercion failures, an unsupported type or an invalid boolean, count as "not similar";
    // any other exception still propagates.
    try {
      evaluate == UriType.coerce(value).evaluate
    } catch {
      case e: UnsupportedTypeCoercionException => false
      case e: InvalidBooleanException => false
    }
  }

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = {
      // Always throws, carrying this value's location and the URI type.
      throw new UnableToCompareException(location(), UriType)
  }
}

object UriValue {
  /**
   * Unlike the name factories, the location delegate has no default and must be passed.
   */
  def apply(value: URI, delegate: LocationCapable, schema: Option[Value[Schema]] = None): MaterializedUriValue = new MaterializedUriValue(value, delegate, schema)
}

/**
 * Its schema parameter has no default, so direct construction must supply one.
 */
class MaterializedUriValue(val value: URI, override val delegate: LocationCapable, theSchema : Option[Value[Schema]]) extends UriValue with DelegateLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): URI = value
  override def materialize(implicit ctx: EvaluationContext): Value[URI] = this
  override def schema(implicit  ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}
