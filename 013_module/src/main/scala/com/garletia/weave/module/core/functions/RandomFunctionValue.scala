/*
 * Each call reads Math.random anew and wraps it with the function itself as the value's location;
 * no parameters are declared, and any arguments passed are ignored.
 */
package com.garletia.weave.module.core.functions

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, NumberValue, Value}
import spire.math.Number

/**
 * random(): a number from 0 (inclusive) to 1 (exclusive).
 */
class RandomFunctionValue extends FunctionValue with EmptyLocationCapable {

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = NumberValue(Number(Math.random()), this)

  override def parameters(): Seq[FunctionParameter] = Seq()
}
