/*
 * Represents integer ranges as weave values. The RangeValue trait builds type, similarity,
 * materialization and comparison behaviour on whatever `evaluate` returns. MaterializedRangeValue
 * holds an already computed Range with a location delegate and an optional schema. The companion
 * builds materialized values from a ready Range or from two inclusive bounds given in either
 * order.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{RangeType, Type}
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable

trait RangeValue extends Value[Range] {

  type T = Range

  override def valueType(implicit ctx: EvaluationContext): Type = RangeType

  /**
   * Coerces the other value to a range and compares the evaluated results. Coercion failing with
   * either of these two exceptions means "not similar"; any other exception still propagates.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {

    try {
      this.evaluate == RangeType.coerce(value).evaluate
    } catch {
      case e: UnsupportedTypeCoercionException => false
      case e: InvalidBooleanException => false
    }

  }

  override def materialize(implicit ctx: EvaluationContext): Value[Range] = new MaterializedRangeValue(evaluate, this, schema)

  /**
   * Ranges have no ordering, so every comparison throws, reporting this value's location.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): spire.math.Number = throw new UnableToCompareException(this.location(), RangeType)

}

object RangeValue {
  def apply(value: Range, delegate: LocationCapable = UnknownLocationCapable, schema: Option[Value[Schema]] = None): MaterializedRangeValue =
    new MaterializedRangeValue(value, delegate, schema)

  def apply(startInt: Int, endInt: Int, delegate: LocationCapable): RangeValue = {
    // Bounds are inclusive in both directions. (2, 4) gives 2, 3, 4. (5, 1) gives an empty `5 to
    // 1` that stepping by -1 turns into 5, 4, 3, 2, 1.
    if (startInt <= endInt) {
      RangeValue(startInt to endInt, delegate)
    } else {
      // descending range when the start lies above the end
      RangeValue((startInt to endInt).by(-1), delegate)
    }
  }
}

class MaterializedRangeValue(val value: Range,
                             override val delegate: LocationCapable,
                             theSchema: Option[Value[Schema]]) extends RangeValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): Range = value

  override def materialize(implicit ctx: EvaluationContext): Value[Range] = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}
