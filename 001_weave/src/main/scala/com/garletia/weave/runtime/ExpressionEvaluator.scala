/*
 * Runs a ValueExpression and turns some failures into a fallback result instead of letting them
 * propagate. defaultTo swaps in a second expression when the first yields a value NullType
 * accepts, or fails on null arguments or any coercion. nullSafe maps null-related, missing-key,
 * index, attribute and empty-filter failures to NullValue. exists reports whether evaluation
 * finished without those failures. Any exception no case matches reaches the caller.
 */
package com.garletia.weave.runtime

import com.garletia.weave.exception.{NoAttributesDefinedException, UnexpectedFunctionCallTypesException, UnsupportedTypeCoercionException}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NullType
import com.garletia.weave.model.values.{BooleanValue, NullValue, Value}
import com.garletia.weave.module.core.exception.{EmptyFilterSelectorException, IndexOutOfBoundsException, KeyNotFoundException}
import com.garletia.weave.runtime.exception.AttributeNotFoundException
import com.garletia.weave.runtime.utils.ValueExpression

object ExpressionEvaluator {

  def defaultTo(expression : ValueExpression, defaultExpression : ValueExpression, ctx : EvaluationContext) : Value[_] = {
    try{
      val lhsValue =  expression.execute()
      if(NullType.accepts(lhsValue)(ctx)){
        // This runs inside the try, so a coercion failure here is caught below and the default
        // expression runs a second time.
        defaultExpression.execute()
      } else {
        lhsValue
      }
    } catch {
      // Only type errors whose actual types include NullType fall back; other function-call type
      // errors propagate.
      case functionCallError : UnexpectedFunctionCallTypesException if functionCallError.actual.contains(NullType)=> {
        defaultExpression.execute()
      }
      // Unlike nullSafe and exists, any coercion failure falls back here, not only one from
      // NullType.
      case coercionError : UnsupportedTypeCoercionException => {
        defaultExpression.execute()
      }
    }
  }

  def nullSafe(expression : ValueExpression, ctx : EvaluationContext) : Value[_] = {
    try{
      expression.execute()
    } catch {
      case functionCallError : UnexpectedFunctionCallTypesException if functionCallError.actual.contains(NullType)=> {
        NullValue
      }
      // For example, coercing NullType yields NullValue, while coercing another type rethrows.
      case coercionError : UnsupportedTypeCoercionException if coercionError.from.equals(NullType) => {
        NullValue
      }
      case keyNotFoundException : KeyNotFoundException => NullValue
      case indexOutOfBounds : IndexOutOfBoundsException => NullValue
      case attributeNotFound : AttributeNotFoundException => NullValue
      case noAttributesDefinedException : NoAttributesDefinedException => NullValue
      case emptyFilterSelectorException : EmptyFilterSelectorException => NullValue
    }
  }

  def exists(expression : ValueExpression, csv : EvaluationContext) : Value[Boolean] = {
    try{
      // The result is discarded, so an expression that evaluates to NullValue still yields true.
      expression.execute()
      BooleanValue(true)
    } catch {
      case keyNotFoundException : KeyNotFoundException => BooleanValue(false)
      case indexOutOfBounds : IndexOutOfBoundsException => BooleanValue(false)
      case attributeNotFound : AttributeNotFoundException => BooleanValue(false)
      case noAttributesDefinedException : NoAttributesDefinedException => BooleanValue(false)
      case emptyFilterSelectorException : EmptyFilterSelectorException => BooleanValue(false)
      case functionCallError : UnexpectedFunctionCallTypesException if functionCallError.actual.contains(NullType)=> {
        BooleanValue(false)
      }
      case coercionError : UnsupportedTypeCoercionException if coercionError.from.equals(NullType) => {
        BooleanValue(false)
      }
    }
  }
}
