/*
 * Selects an attribute by name, either from one value or from every element of an array. The
 * single-value operator looks the name up in the value's attributes and fails if it is absent. The
 * array operator gathers each element's attributes into a new array and passes the name lookup to
 * ArrayNameValueSelectorOperator.
 */
package com.garletia.weave.module.core.operator.selectors

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{ArraySeq, NameValuePair}
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.model.values.helper.AttributeHelper
import com.garletia.weave.module.core.exception.KeyNotFoundException
import com.garletia.weave.module.core.functions.BinaryFunctionValue

object ObjectAttributeValueSelectorOperator extends BinaryFunctionValue {

  override val L: AnyType.type = AnyType

  override val R: NameType.type = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val attrsValue: Option[NameValuePair] = AttributeHelper.attributes(leftValue).flatMap(_.evaluate.keyValueOf(rightValue))
    attrsValue match {
      case Some(value) => value._2
      // Thrown both when the left value has no attributes and when none matches the name, carrying
      // the name's source location.
      case None => throw new KeyNotFoundException(rightValue.location(), rightValue.evaluate)
    }
  }
}

object ArrayAttributeValueSelectorOperator extends BinaryFunctionValue {

  override val L: ArrayType.type = ArrayType

  override val R: NameType.type = NameType

  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val array: ArraySeq = leftValue.evaluate
    val attributes = for {value <- array.toIterator
                          // An element whose attributes yield nothing adds nothing, so the
                          // collected array can be shorter than the input.
                          attribute <- AttributeHelper.attributesAsObject(value)} yield {
      attribute
    }
    ArrayNameValueSelectorOperator.evaluate(ArrayValue(attributes, this), rightValue)
  }
}
