/*
 * Dispatches a three-argument operator call to one of several typed overloads and remembers the
 * last one that worked. It first reuses the cached overload if the arguments still fit it, then
 * looks for an overload whose types match exactly. Failing that, it materializes the values, tries
 * coercing them to the cached overload's types, and finally ranks all overloads and takes the
 * first one the values can be coerced to. The cache is a mutable field shared by every call on
 * this instance.
 */
package com.garletia.weave.runtime

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.Value
import com.garletia.weave.runtime.exception.UnexpectedOperationTypesException
import com.garletia.weave.runtime.operator.TernaryOperator

class TernaryOperatorDispatcher(opIdentifier: String, operators: Array[TernaryOperator]) extends EmptyLocationCapable {

  /**
   * Set after a successful exact match and after a successful coerced match.
   */
  var cachedOperator: Option[TernaryOperator] = None

  def execute(ctx: EvaluationContext, first: Value[_], second: Value[_], third: Value[_]): Value[_] = {
    //Means that we previously found a working operator, so try to continue using it
    if (cachedOperator.isDefined) {
      val operator = cachedOperator.get
      if (validateOperator(operator, first, second, third)) {
        return operator.evaluate(first.asInstanceOf[operator._1.V], second.asInstanceOf[operator._2.V], third.asInstanceOf[operator._3.V], this)(ctx)
      }
    }

    val values: Array[Value[Any]] = Array(first, second, third)
    val matchedOp: Option[TernaryOperator] = OperatorDispatcherHelper.findMatchingOperator(ctx, values, operators)

    matchedOp match {
      case Some(op) => {
        val result: Value[_] = op.evaluate(values, this)(ctx)
        // The cache is assigned only after evaluate returns, so an overload whose evaluation
        // throws is not remembered.
        cachedOperator = matchedOp
        result
      }
      case None => {
        val materializedValues = values.map{ x =>
          x.materialize(ctx)
        }

        if (cachedOperator.isDefined) {
          //Is there a cached operator? then try to coerce values to that first
          try {
            //TODO don't use try-catch for flow control
            OperatorDispatcherHelper.executeWithRequiredCoercions(materializedValues, cachedOperator.get, this, ctx)
          } catch {
            // Any exception from coercing or evaluating with the cached overload sends the call to
            // the full ranked search.
            case e: Exception => {
              doExecuteAutoCoercion(materializedValues, ctx)

            }
          }
        } else {
          doExecuteAutoCoercion(materializedValues, ctx)
        }
      }
    }
  }

  def validateOperator(operator: TernaryOperator, first: Value[Any], second: Value[Any], third: Value[Any]): Boolean = {
    operator._1.isInstanceOf(first.valueType(null)) && operator._2.isInstanceOf(second.valueType(null)) && operator._3.isInstanceOf(third.valueType(null))
  }

  def doExecuteAutoCoercion(materializedValues: Array[Value[Any]], ctx: EvaluationContext): Value[_] = {
    val valueTypes: Array[Type] = materializedValues.map { value => value.valueType(ctx) }
    // Create a copy and sort the operator
    val sortedOperators: Array[TernaryOperator] = OperatorDispatcherHelper.sortOperatorByWeight(operators, valueTypes).toArray

    // An overload is accepted when each value's type already fits or coercing that value does not
    // throw; the coercion then runs again for real.
    val matchedOpWithCoerce: Option[TernaryOperator] = OperatorDispatcherHelper.findMatchingOperator(ctx, materializedValues, sortedOperators, coerce = true)
    matchedOpWithCoerce match {
      case Some(op) => {
        cachedOperator = Some(op)
        OperatorDispatcherHelper.executeWithRequiredCoercions(materializedValues, op, this, ctx)
      }
      case None => {
        // The error carries the value types and each ranked overload's parameter types.
        throw new UnexpectedOperationTypesException(location, opIdentifier, valueTypes, sortedOperators.map(x => x.types))
      }
    }
  }
}
