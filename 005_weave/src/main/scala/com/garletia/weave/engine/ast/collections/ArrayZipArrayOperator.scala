package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, Value}

object ArrayZipArrayOperator extends BinaryOperator {

  override type LhsOperandType = ArrayType
  override type RhsOperandType = ArrayType
  override type OUT = ArrayValue

  override val L = ArrayType

  override val R = ArrayType

  override def evaluate(lhs: Value[ArraySeq], rhs: Value[ArraySeq])(implicit location: LocationCapable, executionContext: EvaluationContext) = {
    val result = new ArraySeq {

      // Both operands are evaluated once, when the sequence is built, and both iterators advance
      // together on each next.
      val elhs = lhs.evaluate
      val erhs = rhs.evaluate

      // Pairing stops at the shorter array, so leftover elements of the longer one are dropped and
      // an empty side gives an empty result.
      override def hasNext: Boolean = elhs.hasNext && erhs.hasNext

      override def next(): ArrayValue = {
        val elnext = elhs.next()
        val rlnext = erhs.next()

        //if the head is an array we return the rhs concatenated to it
        //for example:
        //[ [1,2,3], 4,5,6] -> [1,2,3,4]
        if (elnext.isInstanceOf[Value[ArrayType]] && ArrayType.accepts(elnext))
          // A left element that is an array gets the right element appended, so [1,2] with 3 gives
          // [1,2,3].
          return ArrayValue((elnext.evaluate ++ ArraySeq(List(rlnext))).toSeq)
        //if the head of the right hand side is an array we return the left hand side prepended to it
        if (rlnext.isInstanceOf[Value[ArrayType]] && rlnext.valueType.isInstanceOf(ArrayType)) {
          val rseq: ArraySeq = rlnext.evaluate
          return ArrayValue(ArraySeq(List(elnext) ++ rseq).toSeq)
        }
        //in other case we return an array pairing the two current values
        ArrayValue(List(elnext, rlnext))
      }
    }
    ArrayValue(result)
  }
}
