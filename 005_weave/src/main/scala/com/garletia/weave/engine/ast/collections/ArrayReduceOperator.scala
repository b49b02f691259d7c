/*
 * Folds an array into one value by calling the function as (item, accumulator) for each remaining
 * element. The starting accumulator comes from the function's second parameter default if one
 * exists, otherwise from the first element.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, FunctionType}
import com.garletia.weave.model.values.{FunctionValue, NullValue, Value}

object ArrayReduceOperator extends BinaryOperator {

	override val L = ArrayType
	override val R = FunctionType

	override def evaluate(lhs: Value[ArraySeq], rhs: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
		val values = lhs.evaluate
		// The default value of the function's second parameter, if any, is the initial accumulator
		val value = rhs.parameters(1).defaultValue.map(x => x.execute(ctx))
		// With an empty array and no default, the loop never runs and NullValue is returned.
		var acc: Value[_] = NullValue
		if (value.isDefined) {
			acc = value.get
		} else if (values.hasNext) {
			acc = values.next().materialize
		}
		while (values.hasNext) {
			// Item comes first and the accumulator second. For [1, 2, 3] with no default, acc
			// starts at 1, then becomes f(2, 1), then f(3, that result).
			acc = rhs.call(Seq(values.next(), acc)).materialize
		}
		acc
	}
}
