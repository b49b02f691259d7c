/*
 * Static Java entry points that pass a function value and one or two argument values to the
 * engine's FunctionInvoker singleton and return its result.
 */
package com.garletia.weave.model.values;

import com.garletia.weave.engine.FunctionInvoker$;

/**
 * Helper for calling functions
 */
public class FunctionInvocationHelper {

  public static Value<?> callFunction2(Value function, Value value1, Value value2) {
    return FunctionInvoker$.MODULE$.call(function, value1, value2);
  }

  public static Value<?> callFunction1(Value function, Value value) {
    return FunctionInvoker$.MODULE$.call(function, value);
  }

}
