/*
 * Lazily zips two array nodes element by element, evaluating both sides once when the result
 * sequence is built and producing one array per position.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, Value}

class ArrayZipArrayOpNode(lhs : ValueNode with ArrayValue, rhs : ValueNode with ArrayValue) extends ZipOpNode(lhs, rhs) with ArrayValue {

  override def evaluate(implicit ctx: EvaluationContext): T = {
    val that = this
    new ArraySeq {
      private val elhs: ArraySeq = lhs.evaluate.asInstanceOf[ArraySeq]
      private val erhs: ArraySeq = rhs.evaluate.asInstanceOf[ArraySeq]
      // Stops at the shorter side, e.g. zipping [1,2,3] with [a,b] yields two results and drops 3.
      override def hasNext: Boolean = elhs.hasNext && erhs.hasNext

      // An array on either side is extended with the other element; otherwise both are paired
      override def next(): Value[_] = {
        val elnext = elhs.next()
        val rlnext = erhs.next()
        // Null elements skip the array check; the left side is tested first, so when both are
        // arrays the whole right array is appended to the left as one element.
        if(elnext != null && elnext.valueType.isAssignableFrom(ArrayType)) {
          ArrayValue((elnext.evaluate(ctx).asInstanceOf[ArraySeq] ++ ArraySeq.apply(List(rlnext))).toSeq, that)
        } else if(rlnext != null && rlnext.valueType.isAssignableFrom(ArrayType)) {
          ArrayValue(ArraySeq(List(elnext) ++ rlnext.evaluate(ctx).asInstanceOf[ArraySeq]).toSeq, that)
        } else {
          ArrayValue(List(elnext, rlnext), that)
        }
      }
    }
  }
}
