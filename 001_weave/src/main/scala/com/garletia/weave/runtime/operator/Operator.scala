/*
 * Base for operators that can also be used as function values. Subclasses declare their argument
 * types and implement evaluate over an argument array. Parameters are derived from those types,
 * and call forwards to evaluate.
 */
package com.garletia.weave.runtime.operator

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value}
import com.garletia.weave.parser.location.{Location, LocationCapable, UnknownLocation}

trait Operator extends FunctionValue {
  val types : Array[Type]
  def evaluate(values : Array[Value[_]], locationCapable: LocationCapable)(implicit ctx : EvaluationContext) : Value[_]

  /**
   * As a function value, an operator takes one parameter per argument type.
   */
  override def parameters(): Seq[FunctionParameter] = types.toSeq.zipWithIndex.map(t => FunctionParameter("arg" + t._2, t._1))

  /**
   * The operator passes itself as the location source, so anything that reports a location from a
   * direct call gets UnknownLocation.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = evaluate(args.toArray, this)

  override def location(): Location = UnknownLocation
}
