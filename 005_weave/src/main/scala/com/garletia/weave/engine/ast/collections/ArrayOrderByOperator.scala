/*
 * Sorts an array by a key that the given function computes from each element and its original
 * index, then returns a new array at the same location. Each comparison calls the function for
 * both sides, so keys are recomputed rather than cached.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, FunctionType}
import com.garletia.weave.model.values.{ArrayValue, FunctionValue, NumberValue, Value}

object ArrayOrderByOperator extends BinaryOperator {

	override val L = ArrayType
	override val R = FunctionType

	override def evaluate(lhs: Value[ArraySeq], rhs: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
		// zipWithIndex records each element's position before sorting, so the function sees
		// original indexes: for [c, a] it gets (c, 0) and (a, 1).
		val result = lhs.materialize.evaluate.toSeq.zipWithIndex.sortWith((p1, p2) => {
			val value1 = rhs.call(Seq(p1._1, NumberValue(p1._2, location)))
			val value2 = rhs.call(Seq(p2._1, NumberValue(p2._2, location)))
			// A strictly smaller key sorts first, which gives ascending order.
			value1.compareTo(value2) < 0
		}).map(_._1)
		ArrayValue(ArraySeq(result), location)
	}
}
