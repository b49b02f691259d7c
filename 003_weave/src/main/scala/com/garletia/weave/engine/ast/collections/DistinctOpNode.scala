/*
 * Builds and evaluates an operation that keeps, in order, the first element of an array for each
 * distinct result of a function applied to its elements. The factory coerces non-array input, then
 * evaluation pairs each element with its result and keeps only unseen results.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.literals.NumberNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.wrappers.ContextualizedValue
import com.garletia.weave.model.values.{ArrayValue, RangeValue, Value}

import scala.collection.mutable
import scala.collection.mutable.ListBuffer

abstract class DistinctOpNode(lhs: ValueNode, fn: FunctionNode) extends ValueNode with Product2[ValueNode, FunctionNode] {
  override def _1: ValueNode = lhs

  override def _2: FunctionNode = fn
}

object DistinctOpNode {
  /**
   * Left sides that already are array values are used as they stand; anything else is wrapped in a
   * coercion node.
   */
  def apply(lhs: ValueNode, rhs: FunctionNode): ArrayDistinctOpNode = {
    val coercedLhs = lhs match {
      case v: ValueNode with ArrayValue => v
      case _ => new ArrayTypeCoercionNode(lhs)
    }
    new ArrayDistinctOpNode(coercedLhs, rhs)
  }
}

class ArrayDistinctOpNode(lhs: ValueNode with ArrayValue, fn: FunctionNode) extends DistinctOpNode(lhs, fn) with ArrayValue {
  override def evaluate(implicit ctx: EvaluationContext): T = {
    var index = 0
    //apply function to all lhs contextualized values, incrementing the index every time
    val applied = lhs.evaluate map { v => {
      val value = fn.maxArguments match {
        case 1 => fn.evaluate.apply(v)
        // Two-argument functions also receive the element's zero-based position, counted by index.
        case 2 => fn.evaluate.apply(v, NumberNode(index))
      }
      index += 1
      ContextualizedValue(value)
    }
    }
    //zip them and take those that the function has been applied and produced a unique value
    val zelhs = lhs.evaluate.zip(applied).toSeq

    val b = new ListBuffer[Value]
    val seen = mutable.LinkedHashSet[Any]()
    for (x <- zelhs) {
      // With results 1, 2, 1 for [a, b, c], only [a, b] are kept.
      if (!seen(x._2)) {
        b += x._1
        seen += x._2
      }
    }
    ArraySeq(b.result())
  }
}

/**
 * Ranges are coerced to arrays first, then handled like any array.
 */
class RangeDistinctOpNode(lhs: ValueNode with RangeValue, fn: FunctionNode) extends ArrayDistinctOpNode(new ArrayTypeCoercionNode(lhs), fn)
