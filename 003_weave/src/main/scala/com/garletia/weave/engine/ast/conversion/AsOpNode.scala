/*
 * Implements an "as" conversion: the companion's apply wraps the right node in a
 * TypeTypeCoercionNode so it can act as a type, and AsOpNode coerces the left node to that type.
 * When the type has a schema, the result is wrapped in SchemaProxy, which passes every other
 * member to the coerced value. Attributes come from the left node, while schema and value type
 * come from the right.
 */
package com.garletia.weave.engine.ast.conversion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.TypeTypeCoercionNode
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{AttributesValue, SchemaValue, TypeValue, Value}
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import spire.math.Number

import scala.language.implicitConversions

class AsOpNode(lhs : ValueNode, rhs: ValueNode with TypeValue) extends ValueNode with DelegateAnyValue with Product2[ValueNode, ValueNode] {

  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs

  // Coerces the left value to the target type, keeping the target's schema if it has one
  override def value(implicit ctx: EvaluationContext): Value = {
    // The evaluated right node is a Type, and its coerce receives the unevaluated left node.
    val as: Value = rhs.evaluate.coerce(lhs)
    rhs.schema match {
      case Some(schema) => new SchemaProxy(as, schema)
      case None => as
    }
  }

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  override def schema(implicit ctx: EvaluationContext) : Option[SchemaValue] = rhs.schema

  /**
   * The target type is reported without evaluating the left node.
   */
  override def valueType(implicit ctx: EvaluationContext): Type = rhs.evaluate
}

// Wraps a value and replaces its schema
class SchemaProxy(val self : Value, asSchema : SchemaValue) extends Value with Proxy {

  /**
   * The wrapped value's T is reused, so evaluate passes the result through unchanged.
   */
  override type T = self.T

  /**
   * Comparison and similarity ignore the replacement schema.
   */
  override def compareTo(value: Value)(implicit ctx: EvaluationContext): Number = self.compareTo(value)

  override def isSimilarTo(value: Value)(implicit ctx: EvaluationContext): Boolean = self.isSimilarTo(value)

  override def location(): Location = self.location()

  override def evaluate(implicit ctx: EvaluationContext): T = self.evaluate

  override def valueType(implicit ctx: EvaluationContext): Type = self.valueType

  override def materialize(implicit ctx: EvaluationContext): Value = self.materialize

  override def schema(implicit ctx: EvaluationContext) : Option[SchemaValue] = Some(asSchema)
}

object AsOpNode { implicit def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = new AsOpNode(lhs, new TypeTypeCoercionNode(rhs)) }
