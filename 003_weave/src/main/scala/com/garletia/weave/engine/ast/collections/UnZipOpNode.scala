package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values._

import scala.collection.mutable

/**
  * Merges 2 or more Arrays together. based on the index of each element in the array.
  */
class UnZipOpNode(lhs: ValueNode with ArrayValue) extends ValueNode with ArrayValue with Product1[ValueNode] {

  override def _1: ValueNode = lhs

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes(ctx)

  override def evaluate(implicit ctx: EvaluationContext): T = {
    val elhs = lhs.evaluate(ctx).asInstanceOf[ArraySeq]
    val arrays: List[List[Value]] = elhs.collect {
      // Elements that are not arrays are skipped and contribute no column to the result.
      case anArray: Value if anArray.valueType(ctx).isAssignableFrom(ArrayType) => anArray.evaluate(ctx).asInstanceOf[ArraySeq].toList
    }.toList

    if (arrays.length > 0) {
      // Only indexes present in every array are combined
      val length: Int = arrays.map(_.length).min
      val builder = new mutable.ArrayBuffer[Value]
      // Element i of each array forms row i, e.g. [[1,2,3],["a","b"]] gives [[1,"a"],[2,"b"]].
      for (i <- 0 until length) {
        val innerBuilder = new mutable.ArrayBuffer[Value]
        for (x <- arrays) {
          innerBuilder += x.toSeq(i)
        }

        builder += ArrayValue(innerBuilder.result().toSeq, this)
      }
      ArraySeq(builder.result())
    } else {
      // With no array elements there is nothing to regroup, so the operand's sequence is returned
      // as evaluated.
      lhs.evaluate(ctx).asInstanceOf[ArraySeq]
    }
  }
}

/**
  * Companion object for [[UnZipOpNode]] that coerces the operand to an array when it is not one already
  */
object UnZipOpNode {
  def apply(lhs: ValueNode): ValueNode = lhs match {
    case v: ValueNode with ArrayValue => new UnZipOpNode(v)
    case _ => new UnZipOpNode(new ArrayTypeCoercionNode(lhs))
  }

}
