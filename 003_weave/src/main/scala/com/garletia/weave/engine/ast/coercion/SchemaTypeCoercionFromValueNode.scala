/*
 * Turns the schema of a child node into an object. value(ctx) looks up the child's schema and
 * converts it to ObjectValue, or gives ObjectValue.empty when the child has no schema.
 */
package com.garletia.weave.engine.ast.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.transforming.ValueTransformer._
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.model.values.{ObjectValue, Value}

class SchemaTypeCoercionFromValueNode(c: ValueNode) extends TypeCoercionNode(c) with DelegateValue with ObjectValue {
  override def value(ctx: EvaluationContext): Value = {
    c.schema(ctx) match {
      case Some(schema) => schema.to[ObjectValue]
      case _ => ObjectValue.empty
    }
  }
}
