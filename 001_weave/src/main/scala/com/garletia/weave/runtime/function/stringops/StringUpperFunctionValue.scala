/*
 * Upper-cases a single string argument: R sets the accepted parameter type to StringType, and
 * evaluate wraps the converted text in a new StringValue.
 */
package com.garletia.weave.runtime.function.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.UnknownLocationCapable
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.module.core.functions.UnaryFunctionValue

object StringUpperFunctionValue extends UnaryFunctionValue {

  override val R: StringType.type = StringType

  /**
   * Calling toUpperCase with no arguments uses the JVM default locale.
   */
  override def evaluate(v : R.V)(implicit ctx: EvaluationContext): Value[_] = StringValue(v.evaluate.toUpperCase, UnknownLocationCapable)

}
