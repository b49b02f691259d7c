/*
 * Wraps Namespace values. The trait derives type, materialization and similarity from evaluate,
 * and MaterializedNamespaceValue holds a fixed Namespace with its location delegate and schema.
 * Similarity depends only on the URI, and ordering is not supported.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.structure.Namespace
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{NamespaceType, Type}
import com.garletia.weave.parser.location.LocationCapable
import spire.math.Number

trait NamespaceValue extends Value[Namespace] {
  type T = Namespace

  override def valueType(implicit ctx: EvaluationContext): Type = NamespaceType

  override def materialize(implicit ctx: EvaluationContext): NamespaceValue = new MaterializedNamespaceValue(evaluate, this, schema)

  /**
   * The other operand is coerced to a Namespace first, and any coercion exception reaches the
   * caller. Two namespaces with equal URIs are similar whatever else they carry.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    val eval = evaluate
    val to = NamespaceType.coerce(value).evaluate
    // If either side evaluates to null, the two are similar only when both are null.
    if(eval == null || to == null) {
      return eval == null && to == null
    }
    eval.uri.equals(to.uri)
  }

  /**
   * Namespaces have no ordering, so every comparison throws and reports this value's location.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), NamespaceType)
}

object NamespaceValue {
  /**
   * Unlike LocalTimeValue's factory, this one requires a location.
   */
  def apply(value: Namespace, location: LocationCapable, theSchema : Option[Value[Schema]] = None):NamespaceValue = new MaterializedNamespaceValue(value, location, theSchema)
}

class MaterializedNamespaceValue(val value: Namespace, override val delegate: LocationCapable, theSchema : Option[Value[Schema]]) extends NamespaceValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): Namespace = value

  /**
   * Returns itself rather than building another wrapper.
   */
  override def materialize(implicit ctx: EvaluationContext): NamespaceValue = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}
