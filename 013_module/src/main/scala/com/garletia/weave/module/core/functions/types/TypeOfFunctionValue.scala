/*
 * Implements typeOf as a unary function over AnyType, building a TypeValue from the argument's
 * valueType, and exposes it as a one-element overload list.
 */
package com.garletia.weave.module.core.functions.types

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.AnyType
import com.garletia.weave.model.values.{TypeValue, Value}
import com.garletia.weave.module.core.functions.UnaryFunctionValue

/**
 * typeOf: the type of any value, as a type value.
 */
object TypeOfAnyFunctionValue extends UnaryFunctionValue {

  override val R = AnyType

  override def evaluate(v: R.V)(implicit ctx: EvaluationContext): Value[_] = TypeValue(v.valueType, v)
}

object TypeOfFunctionValue {
  val value = Seq(TypeOfAnyFunctionValue)
}
