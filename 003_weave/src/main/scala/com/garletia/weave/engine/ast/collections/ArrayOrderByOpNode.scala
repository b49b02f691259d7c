/*
 * Orders an array's elements by a key that a function node computes for each element, and keeps
 * the input array's attributes on the result. The elements are paired with their positions, so
 * that a two-parameter key function can also receive the index. The output holds the original
 * elements in the new order, not the keys.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.literals.NumberNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, AttributesValue}
import spire.math.Number

class ArrayOrderByOpNode(lhs: ValueNode with ArrayValue, rhs: FunctionNode) extends OrderByOpNode(lhs, rhs) with ArrayValue {

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = {
    // zipWithIndex keeps each element's original position, so the index passed to the key function
    // is its place in the input, not in the sorted order.
    val result = lhs.evaluate.toSeq.zipWithIndex.sortWith((p1, p2) => {
      val (v1, i1) = p1
      val (v2, i2) = p2
      // The key function is evaluated again for both sides of every comparison, and only functions
      // of one or two parameters are matched.
      val value1 = rhs.maxArguments match {
        case 1 => rhs.evaluate.apply(v1)
        case 2 => rhs.evaluate.apply(v1, new NumberNode(Number(i1)))
      }
      val value2 = rhs.maxArguments match {
        case 1 => rhs.evaluate.apply(v2)
        case 2 => rhs.evaluate.apply(v2, new NumberNode(Number(i2)))
      }
      // Ascending by key, e.g. keys 3, 1, 2 give order second, third, first; equal keys are not
      // less, so sortWith keeps their input order.
      value1.compareTo(value2) < Number(0)
    }).map(_._1)
    ArraySeq(result)
  }
}
