package com.garletia.weave.runtime

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.Value
import com.garletia.weave.runtime.exception.UnexpectedOperationTypesException
import com.garletia.weave.runtime.operator.BinaryOperator

class BinaryOperatorDispatcher(opIdentifier: String, operators: Array[BinaryOperator]) extends EmptyLocationCapable {

  /**
   * Starts empty, so the first call without an exact match goes through the weighted search.
   */
  var cachedOperator: Option[BinaryOperator] = None

  def execute(ctx: EvaluationContext, lhs: Value[_], rhs: Value[_]): Value[_] = {
    //Try with the cached operator
    if (cachedOperator.isDefined) {
      val operator = cachedOperator.get
      if (validateOperator(operator, lhs, rhs, ctx)) {
        // Fast path: when the cached operator accepts both value types, no search or coercion
        // happens.
        return operator.evaluate(lhs.asInstanceOf[operator.L.V], rhs.asInstanceOf[operator.R.V], this)(ctx)
      }
    }
    //Perform an static resolution
    val values = Array(lhs, rhs)
    val matchedOp = OperatorDispatcherHelper.findMatchingOperator(ctx, values, operators)
    if (matchedOp.isDefined) {
      val op = matchedOp.get
      val result = op.evaluate(values, this)(ctx)
      // The cache moves to the matched operator only after it evaluated without throwing.
      cachedOperator = matchedOp
      return result
    }

    //Auto coercion process
    val materializedValues = values.map(_.materialize(ctx))
    //Try with the cached operator
    if (cachedOperator.isDefined) {
      /**
        * If there is an exception the coercion can not be performed in the op execution
        */
      try {
        return OperatorDispatcherHelper.executeWithRequiredCoercions(materializedValues, cachedOperator.get, this, ctx)
      } catch {
        // A failed coercion with the cached operator is not fatal; the full weighted search below
        // still runs.
        case _: Exception =>
      }
    }
    doExecuteAutoCoercion(materializedValues, ctx)
  }

  def validateOperator(operator: BinaryOperator, lhs: Value[Any], rhs: Value[Any], ctx: EvaluationContext): Boolean = {
    operator.L.isInstanceOf(lhs.valueType(ctx)) && operator.R.isInstanceOf(rhs.valueType(ctx))
  }

  def doExecuteAutoCoercion(materializedValues: Array[Value[Any]], ctx: EvaluationContext): Value[_] = {
    /**
      * Sort the operators by coercion weight.
      */
    val valueTypes = materializedValues.map(_.valueType(ctx))
    // Operators are tried in weight order, so this order decides which coercible operator wins.
    val sortedOperators = OperatorDispatcherHelper.sortOperatorByWeight(operators, valueTypes).toArray
    val matchedOpWithCoerce = OperatorDispatcherHelper.findMatchingOperator(ctx, materializedValues, sortedOperators, coerce = true)
    matchedOpWithCoerce match {
      case Some(op) =>
        cachedOperator = Some(op)
        OperatorDispatcherHelper.executeWithRequiredCoercions(materializedValues, op, this, ctx)
      // Reached only when nothing fits even with coercion; the error lists every operator's
      // accepted types.
      case None => throw new UnexpectedOperationTypesException(location(), opIdentifier, valueTypes, sortedOperators.map(op => {
        op.types
      }))
    }
  }

}
