/*
 * Calls a runtime function value with a set of arguments and returns its result. Each
 * arity-specific call overload first checks whether the function is the matching FunctionNValue.
 * If it is, the arguments go straight to its underlying function. Any other value, and every call
 * through the array overload, goes to callFunction instead. That helper coerces the value to a
 * FunctionValue, fills missing arguments from parameter defaults, and applies the evaluated
 * function. Defaults fill the leading parameters when the first parameter has one, and the
 * trailing parameters otherwise.
 */
package com.garletia.weave.runtime

import com.garletia.weave.exception.NotEnoughArgumentsException
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.FunctionType
import com.garletia.weave.model.values._

object FunctionInvoker {

  /**
   * Builds the full argument list from args and the parameter defaults, then applies the function
   * evaluated in ctx. It throws NotEnoughArgumentsException when a parameter that must be filled
   * has no default.
   */
  private def callFunction(function: Value[_], ctx : EvaluationContext, args : Value[_]*): Value[_] = {
    // Coercion through FunctionType lets any value that type accepts be called; the result is then
    // cast to FunctionValue to reach its parameters.
    val functionValue = FunctionType.coerce(function, ctx).asInstanceOf[FunctionValue]
    val parameters: Seq[FunctionParameter] = functionValue.parameters
    val paramCount = parameters.size
    val argsSize = args.size
    // With exact arity the arguments are passed as they are, and no default is consulted.
    if (argsSize == paramCount) {
      functionValue.evaluate(ctx).apply(args)
    } else if (parameters.head.value.isDefined) {
      val missingParams: Int = paramCount - argsSize
      // Only the first missingParams parameters are read, so each of them needs a default. When
      // args outnumber parameters the count is negative, the slice is empty and args pass through
      // unchanged.
      val actualArgs = parameters.slice(0, missingParams).map(param =>
        param.value match {
          case Some(valueProvider) =>
            valueProvider.value
          case _ =>
            //Do not have value neither provided arguments
            throw new NotEnoughArgumentsException(function.location(), argsSize, parameters)
        }
      ) ++ args
      functionValue.evaluate(ctx).apply(actualArgs)
    } else {
      // Otherwise arguments bind from the front and trailing parameters take defaults. With
      // parameters (a, b, c = 3) and args (x, y), indices 0 and 1 take x and y and index 2 takes
      // 3. The mapping runs over parameters, so arguments past the last parameter are dropped.
      val actualArgs = parameters.zipWithIndex.map((tuple2: (FunctionParameter, Int)) => tuple2 match {
        // A parameter beyond the supplied arguments must have a default, else the call fails.
        case (param, paramIndex) if (paramIndex >= argsSize) =>
          param.value match {
            case Some(valueProvider) =>
              valueProvider.value
            case _ =>
              //Do not have value neither provided arguments
              throw new NotEnoughArgumentsException(function.location(), argsSize, parameters)
          }
        case _ =>
          args(tuple2._2)

      })
      functionValue.evaluate(ctx).apply(actualArgs)
    }
  }

  /**
   * Always goes through callFunction, with no arity fast path, and casts the result to Value[Any].
   */
  def call(function : Value[_], args : Array[Value[_]], ctx : EvaluationContext) : Value[Any] = {
    callFunction(function, ctx, args : _*).asInstanceOf[Value[Any]]
  }

  /**
   * In the thirteen-argument form, a Function13Value has its function called directly, skipping
   * coercion and default handling, and anything else falls back to callFunction. The shorter
   * overloads below follow the same pattern for their own arity.
   */
  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], param4: Value[_], param5: Value[_], param6: Value[_], param7: Value[_], param8: Value[_], param9: Value[_], param10: Value[_], param11: Value[_], param12: Value[_], param13: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function13Value => f.function.call(ctx, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12, param13)
    case f =>
      callFunction(f, ctx, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12, param13)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], param4: Value[_], param5: Value[_], param6: Value[_], param7: Value[_], param8: Value[_], param9: Value[_], param10: Value[_], param11: Value[_], param12: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function12Value => f.function.call(ctx, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12)
    case f =>
      callFunction(f, ctx, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], param4: Value[_], param5: Value[_], param6: Value[_], param7: Value[_], param8: Value[_], param9: Value[_], param10: Value[_], param11: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function11Value => f.function.call(ctx, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11)
    case f =>
      callFunction(f, ctx, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], param4: Value[_], param5: Value[_], param6: Value[_], param7: Value[_], param8: Value[_], param9: Value[_], param10: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function10Value => f.function.call(ctx, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10)
    case f =>
      callFunction(f, ctx, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], param4: Value[_], param5: Value[_], param6: Value[_], param7: Value[_], param8: Value[_], param9: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function9Value => f.function.call(ctx, param1, param2, param3, param4, param5, param6, param7, param8, param9)
    case f =>
      callFunction(f, ctx, param1, param2, param3, param4, param5, param6, param7, param8, param9)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], param4: Value[_], param5: Value[_], param6: Value[_], param7: Value[_], param8: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function8Value => f.function.call(ctx, param1, param2, param3, param4, param5, param6, param7, param8)
    case f =>
      callFunction(f, ctx, param1, param2, param3, param4, param5, param6, param7, param8)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], param4: Value[_], param5: Value[_], param6: Value[_], param7: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function7Value => f.function.call(ctx, param1, param2, param3, param4, param5, param6, param7)
    case f =>
      callFunction(f, ctx, param1, param2, param3, param4, param5, param6, param7)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], param4: Value[_], param5: Value[_], param6: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function6Value => f.function.call(ctx, param1, param2, param3, param4, param5, param6)
    case f =>
      callFunction(f, ctx, param1, param2, param3, param4, param5, param6)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], param4: Value[_], param5: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function5Value =>
      f.function.call(ctx, param1, param2, param3, param4, param5)
    case f =>
      callFunction(f, ctx, param1, param2, param3, param4, param5)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], param4: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function4Value =>
      f.function.call(ctx, param1, param2, param3, param4)
    case f => callFunction(f, ctx, param1, param2, param3, param4)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], param3: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function3Value => f.function.call(ctx, param1, param2, param3)
    case f =>
      callFunction(f, ctx, param1, param2, param3)
  }

  def call(function : Value[_], param1: Value[_], param2: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function2Value => f.function.call(ctx, param1, param2)
    case f =>
      callFunction(f, ctx, param1, param2)
  }

  def call(function : Value[_], param1: Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function1Value => f.function.call(ctx, param1)
    case f =>
      callFunction(f, ctx, param1)
  }

  /**
   * With no arguments, a value that is not a Function0Value succeeds in callFunction only if it
   * has no parameters or every parameter has a default.
   */
  def call(function : Value[_], ctx : EvaluationContext) : Value[_] = function match {
    case f: Function0Value => f.function.call(ctx)
    case f =>
      callFunction(f, ctx)
  }

}
