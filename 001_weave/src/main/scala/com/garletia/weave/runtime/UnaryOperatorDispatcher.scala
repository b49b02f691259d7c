package com.garletia.weave.runtime

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value
import com.garletia.weave.runtime.exception.UnexpectedOperationTypesException
import com.garletia.weave.runtime.operator.UnaryOperator

class UnaryOperatorDispatcher(opIdentifier: String, operators: Array[UnaryOperator]) extends EmptyLocationCapable {

  /**
   * Starts empty, so the first call without an exact match goes through the weighted search.
   */
  var cachedOperator: Option[UnaryOperator] = None

  def execute(ctx: EvaluationContext, lhs: Value[_]): Value[_] = {
    if (cachedOperator.isDefined) {
      val operator = cachedOperator.get
      // Fast path: reuse the last operator when its R type accepts the value, skipping the search.
      if (validateOperator(operator, lhs)) {
        // If there is a previous operator mapping the input values in the previous iteration
        return operator.evaluate(lhs.asInstanceOf[operator.R.V], this)(ctx)
      }
    }
    val values = Array[Value[_]](lhs)
    //search for an operator matching the input values
    val matchedOp = OperatorDispatcherHelper.findMatchingOperator(ctx, values, operators)
    if (matchedOp.isDefined) {
      val matchedOperator = matchedOp.get
      val result = matchedOperator.evaluate(lhs.asInstanceOf[matchedOperator.R.V], this)(ctx)
      // Cached only after evaluate returns, so a failing evaluation keeps the previous cache.
      cachedOperator = matchedOp
      result
    }
    else {
      // Coercion works on materialized values, never on the original lazy input.
      val materializedValues = values.map(_.materialize(ctx))

      if (cachedOperator.isDefined) {
        // If there is a previous operator mapping the input values in the previous iteration
        try {
          OperatorDispatcherHelper.executeWithRequiredCoercions(materializedValues, cachedOperator.get, this, ctx)
        } catch {
          // Any failure coercing to the cached operator falls back to the full weighted search.
          case _: Exception =>
            doExecuteAutoCoercion(materializedValues, ctx)
        }
      } else {
        doExecuteAutoCoercion(materializedValues, ctx)
      }
    }
  }

  def validateOperator(operator: UnaryOperator, lhs: Value[Any]): Boolean = {
    operator.R.isInstanceOf(lhs.valueType(null))
  }

  def doExecuteAutoCoercion(materializedValues: Array[Value[Any]], ctx: EvaluationContext): Value[_] = {
    val valueTypes: Array[Type] = materializedValues.map(_.valueType(ctx))
    //if we don't find anything, let's sort the operations by weight and try to find one
    //which can coerce the arguments
    val sortedOperators = OperatorDispatcherHelper.sortOperatorByWeight(operators, valueTypes).toArray
    val matchedOpWithCoerce = OperatorDispatcherHelper.findMatchingOperator(ctx, materializedValues, sortedOperators, coerce = true)
    if (matchedOpWithCoerce.isDefined) {
      // Cached before execution, so it stays cached even if the coercion then fails.
      this.cachedOperator = matchedOpWithCoerce
      OperatorDispatcherHelper.executeWithRequiredCoercions(materializedValues, matchedOpWithCoerce.get, this, ctx)
    } else {
      throw new UnexpectedOperationTypesException(location(), opIdentifier, valueTypes, sortedOperators.map(_.types))
    }
  }
}
