package com.garletia.weave.module.core.functions

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.{DateTimeValue, FunctionParameter, FunctionValue, Value}
import org.threeten.bp.ZonedDateTime

/**
 * now(): the current date and time in the JVM's time zone, read on every call.
 */
class NowFunctionValue extends FunctionValue with EmptyLocationCapable {

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = DateTimeValue(ZonedDateTime.now(), this)

  override def parameters(): Seq[FunctionParameter] = Seq()
}
