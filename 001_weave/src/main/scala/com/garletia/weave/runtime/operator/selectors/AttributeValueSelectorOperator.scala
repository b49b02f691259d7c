package com.garletia.weave.runtime.operator.selectors

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{AnyType, ArrayType, NameType}
import com.garletia.weave.model.values.{ArrayValue, ObjectValue, Value}
import com.garletia.weave.model.values.helper.AttributeHelper
import com.garletia.weave.module.core.functions.BinaryFunctionValue

object ObjectAttributeValueSelectorOperator extends BinaryFunctionValue {

  /**
   * Any left value is accepted.
   */
  override val L = AnyType
  override val R = NameType

  /**
    * Implementation of the function
    *
    * @param leftValue      the left parameter in a binary operation
    * @param rightValue     the right parameter in a binary operation
    * @return the selection of the given name on the attributes of the left value, or on an empty object if it has none
    */
  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val attrsValue = AttributeHelper.attributesAsObject(leftValue)
    // A value with no attributes selects on an empty object, so the name selector handles it
    // rather than this operator failing.
    ObjectNameValueSelectorOperator.evaluate(attrsValue.getOrElse(ObjectValue.empty),rightValue)
  }
}

object ArrayAttributeValueSelectorOperator extends BinaryFunctionValue {

  override val L = ArrayType
  override val R = NameType

  /**
    * Implementation of the function
    *
    * @param leftValue      the left parameter in a binary operation
    * @param rightValue     the right parameter in a binary operation
    * @return the selection of the given name on the attributes of the array's elements
    */
  override def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_] = {
    val array = leftValue.evaluate
    // Elements without attributes are dropped, so the array handed on may be shorter than the
    // input, and its positions need not match the original elements.
    val attributes = array.toList.flatMap(v => AttributeHelper.attributesAsObject(v))
    ArrayNameValueSelectorOperator.evaluate(ArrayValue(attributes, this), rightValue)
  }
}
