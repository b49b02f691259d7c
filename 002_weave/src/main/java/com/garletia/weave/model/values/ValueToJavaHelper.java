package com.garletia.weave.model.values;

import com.garletia.weave.model.types.BooleanType$;

import scala.Option;

/**
 * Helper to transform {@link Value} to Java types w/o knowing them type
 */
public class ValueToJavaHelper {

  /**
   * Returns an evaluated Boolean as is; any other result is coerced through BooleanType first.
   */
  public static boolean toBoolean(Value<?> value) {
    Object evaluate = value.evaluate(null);
    if (evaluate instanceof Boolean) {
      return (Boolean) evaluate;
    }
    // Coerces the value to Boolean
    return (Boolean) BooleanType$.MODULE$.coerce(value, Option.empty(), null).evaluate(null);
  }

}
