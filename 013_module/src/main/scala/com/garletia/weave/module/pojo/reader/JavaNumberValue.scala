/*
 * Wraps a Java number as a weave NumberValue. It keeps a spire Number for evaluation and the raw
 * object for schema reporting. The companion overloads convert each supported Java numeric type
 * and take the location thunk implicitly.
 */
package com.garletia.weave.module.pojo.reader

import java.math.{BigDecimal, BigInteger}

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.{NumberValue, SchemaValue}
import spire.math.Number

class JavaNumberValue(number : Number, override val underlying : Any, val locationString : () => String) extends NumberValue with JavaValue[Number]{
  override def evaluate(implicit ctx: EvaluationContext): Number = this.number

  /**
   * The schema reports the runtime class of underlying. A primitive is boxed when stored as Any,
   * so apply(3: Int) reports java.lang.Integer.
   */
  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(underlying.getClass))
}

object JavaNumberValue {
  def apply(integer: BigInteger)(implicit function: () => String) = new JavaNumberValue(Number(integer), integer, function)

  def apply(decimal: BigDecimal)(implicit function: () => String) = new JavaNumberValue(Number(decimal), decimal, function)

  def apply(d: Double)(implicit loc: () => String) = new JavaNumberValue(Number(d), d, loc)

  def apply(f: Float)(implicit loc: () => String) = new JavaNumberValue(Number(f), f, loc)

  def apply(l: Long)(implicit loc: () => String) = new JavaNumberValue(Number(l), l, loc)

  def apply(i: Int)(implicit loc: () => String) = new JavaNumberValue(Number(i), i, loc)

}
