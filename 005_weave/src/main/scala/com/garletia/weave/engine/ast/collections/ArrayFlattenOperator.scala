/*
 * Implements flatten for arrays: array elements have their contents spliced in place, while other
 * elements are copied unchanged.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.UnaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, Value}

import scala.collection.mutable

object ArrayFlattenOperator extends UnaryOperator {

  override def evaluate(lhs: Value[ArraySeq], location : LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val builder = new mutable.ArrayBuffer[Value[_]]()
    lhs.evaluate.foreach {
      case item => {
        val tpe = item.valueType
        val value = tpe match {
          // Only one level is removed, because the inner elements are appended without being
          // checked: [[1, [2]], 3] becomes [1, [2], 3].
          case ArrayType => {
            builder ++= ArrayType.coerce(item).evaluate
          }
          case _ => builder += item
        }
        value
      }
    }
    ArrayValue(builder.result, location)
  }

  override val R: ArrayType.type = ArrayType

}
