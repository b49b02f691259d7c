/*
 * Wraps host-side implementations of functions taking zero to thirteen fixed arguments, plus one
 * form taking a whole argument array, as FunctionValue objects the evaluator can call. Each
 * FunctionNValue pairs a single-method WeaveFunctionN with the FunctionParameter descriptors it
 * reports from parameters(). Its call spreads the varargs Value list onto the positional arguments
 * of that method and passes the implicit EvaluationContext as the first argument.
 * DefaultFunctionValue covers any arity by handing over the arguments as one array instead. Every
 * wrapper reports UnknownLocation because the function has no position in parsed source.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.{Location, UnknownLocation}

/**
 * Adapter for a function with no parameters; the wrapped WeaveFunction0 is a public val, so
 * callers can reach the underlying implementation, as with every wrapper below.
 */
class Function0Value(val function: WeaveFunction0) extends FunctionValue {
  /**
   * An empty list tells callers this function declares no arguments.
   */
  override def parameters(): Seq[FunctionParameter] = Seq()

  /**
   * Any arguments passed are dropped and only the context reaches the wrapped function, so call()
   * and call(a, b) give the same result.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    this.function.call(ctx)
  }

  /**
   * Host functions have no source position, so all wrappers in this file return the same
   * UnknownLocation.
   */
  override def location(): Location = UnknownLocation
}

/**
 * Marked as a functional interface so Java code can supply the implementation as a lambda; the
 * same holds for each WeaveFunctionN trait below.
 */
@FunctionalInterface
trait WeaveFunction0 {
  /**
   * The context is an explicit argument here because a Java lambda cannot take a Scala implicit
   * parameter.
   */
  def call(ctx: EvaluationContext): Value[_ <: Any]
}

/**
 * The single FunctionParameter is only reported through parameters(); call never reads it, so
 * checking arguments against it is left to the caller.
 */
class Function1Value(val function: WeaveFunction1, parameter: FunctionParameter) extends FunctionValue {

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    // Reads position 0 of the varargs Seq: calling with no arguments throws
    // IndexOutOfBoundsException, and a second or later argument never reaches the function.
    function.call(ctx, args(0))
  }

  override def location(): Location = UnknownLocation

  override def parameters(): Seq[FunctionParameter] = Seq(parameter)

}

@FunctionalInterface
trait WeaveFunction1 {

  /**
   * value1 receives args(0) as passed on by Function1Value.call.
   */
  def call(ctx: EvaluationContext, value1: Value[_]): Value[_ <: Any]

}

/**
 * lhs is reported first and bound to args(0), rhs second and bound to args(1), so the order of
 * parameters() matches argument positions.
 */
class Function2Value(val function: WeaveFunction2, lhs: FunctionParameter, rhs: FunctionParameter) extends FunctionValue {

  override def parameters() = Seq(lhs, rhs)

  /**
   * Needs at least two arguments; with one, args(1) throws IndexOutOfBoundsException before the
   * wrapped function runs.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    this.function.call(ctx, args(0), args(1))
  }

  override def location(): Location = UnknownLocation
}

@FunctionalInterface
trait WeaveFunction2 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_]): Value[_ <: Any]

}

/**
 * Three-argument form: param0 to param2 describe args(0) to args(2) in that order.
 */
class Function3Value(val function: WeaveFunction3, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter) extends FunctionValue {

  override def parameters() = Seq(param0, param1, param2)

  /**
   * For example call(a, b, c, d) passes a, b and c and drops d, while call(a, b) fails on args(2).
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    this.function.call(ctx, args(0), args(1), args(2))
  }

  override def location(): Location = UnknownLocation
}

@FunctionalInterface
trait WeaveFunction3 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_]): Value[_ <: Any]

}

/**
 * Four-argument form following the same rule: an N-argument wrapper reads args(0) through
 * args(N-1) and needs at least N arguments.
 */
class Function4Value(val function: WeaveFunction4, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter) extends FunctionValue {

  override def parameters() = Seq(param0, param1, param2, param3)

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    this.function.call(ctx, args(0), args(1), args(2), args(3))
  }

  override def location(): Location = UnknownLocation
}

@FunctionalInterface
trait WeaveFunction4 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_]): Value[_ <: Any]

}

/**
 * Five-argument form; param4 describes args(4).
 */
class Function5Value(val function: WeaveFunction5, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter) extends FunctionValue {

  override def parameters() = Seq(param0, param1, param2, param3, param4)

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    this.function.call(ctx, args(0), args(1), args(2), args(3), args(4))
  }

  override def location(): Location = UnknownLocation
}

@FunctionalInterface
trait WeaveFunction5 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_]): Value[_ <: Any]

}

/**
 * Six-argument form; param5 describes args(5).
 */
class Function6Value(val function: WeaveFunction6, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter) extends FunctionValue {

  override def parameters() = Seq(param0, param1, param2, param3, param4, param5)

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    this.function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5))
  }

  override def location(): Location = UnknownLocation
}

@FunctionalInterface
trait WeaveFunction6 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_]): Value[_ <: Any]

}

/**
 * Seven-argument form; param6 describes args(6).
 */
class Function7Value(val function: WeaveFunction7, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter) extends FunctionValue {

  override def parameters() = Seq(param0, param1, param2, param3, param4, param5, param6)

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    this.function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6))
  }

  override def location(): Location = UnknownLocation
}

@FunctionalInterface
trait WeaveFunction7 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_]): Value[_ <: Any]

}

/**
 * Eight-argument form; param7 describes args(7).
 */
class Function8Value(val function: WeaveFunction8, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter) extends FunctionValue {

  override def parameters() = Seq(param0, param1, param2, param3, param4, param5, param6, param7)

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    this.function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7))
  }

  override def location(): Location = UnknownLocation
}

@FunctionalInterface
trait WeaveFunction8 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_]): Value[_ <: Any]

}

/**
 * Nine-argument form; param8 describes args(8).
 */
class Function9Value(val function: WeaveFunction9, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter, param8: FunctionParameter) extends FunctionValue {

  override def parameters() = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8)

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    this.function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8))
  }

  override def location(): Location = UnknownLocation
}

@FunctionalInterface
trait WeaveFunction9 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_], value9: Value[_]): Value[_ <: Any]

}

/**
 * Ten-argument form; param9 describes args(9).
 */
class Function10Value(val function: WeaveFunction10, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter, param8: FunctionParameter, param9: FunctionParameter) extends FunctionValue {

  override def parameters() = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9)

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = {
    this.function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9))
  }

  override def location(): Location = UnknownLocation
}

@FunctionalInterface
trait WeaveFunction10 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_], value9: Value[_], value10: Value[_]): Value[_ <: Any]

}

/**
 * From here each class lists call before parameters(), but the contract is unchanged: eleven
 * descriptors, bound to args(0) through args(10).
 */
class Function11Value(val function: WeaveFunction11, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter, param8: FunctionParameter, param9: FunctionParameter, param10: FunctionParameter) extends FunctionValue {
  /**
   * The result type of this expression-bodied override is inferred from WeaveFunction11.call,
   * Value[_ <: Any].
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = this.function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9), args(10))

  override def location(): Location = UnknownLocation

  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10)
}

@FunctionalInterface
trait WeaveFunction11 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_], value9: Value[_], value10: Value[_], value11: Value[_]): Value[_ <: Any]

}

/**
 * Twelve-argument form; param11 describes args(11).
 */
class Function12Value(val function: WeaveFunction12, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter, param8: FunctionParameter, param9: FunctionParameter, param10: FunctionParameter, param11: FunctionParameter) extends FunctionValue {
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = this.function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9), args(10), args(11))

  override def location(): Location = UnknownLocation

  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11)
}

@FunctionalInterface
trait WeaveFunction12 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_], value9: Value[_], value10: Value[_], value11: Value[_], value12: Value[_]): Value[_ <: Any]

}

/**
 * Thirteen parameters is the largest fixed arity in this file, the value recorded in
 * FunctionConstants.MAX_PARAMS.
 */
class Function13Value(val function: WeaveFunction13, param0: FunctionParameter, param1: FunctionParameter, param2: FunctionParameter, param3: FunctionParameter, param4: FunctionParameter, param5: FunctionParameter, param6: FunctionParameter, param7: FunctionParameter, param8: FunctionParameter, param9: FunctionParameter, param10: FunctionParameter, param11: FunctionParameter, param12: FunctionParameter) extends FunctionValue {
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = this.function.call(ctx, args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9), args(10), args(11), args(12))

  override def location(): Location = UnknownLocation

  /**
   * Declared in the same order as the constructor, so index i of this list describes args(i).
   */
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12)
}

@FunctionalInterface
trait WeaveFunction13 {

  def call(ctx: EvaluationContext, value1: Value[_], value2: Value[_], value3: Value[_], value4: Value[_], value5: Value[_], value6: Value[_], value7: Value[_], value8: Value[_], value9: Value[_], value10: Value[_], value11: Value[_], value12: Value[_], value13: Value[_]): Value[_ <: Any]

}

// Highest arity covered by the FunctionNValue classes above
object FunctionConstants {
  /**
   * Counts parameters, so Function0Value does not enter into it; 13 corresponds to
   * Function13Value, while DefaultFunctionValue places no limit on arity.
   */
  val MAX_PARAMS = 13
}

/**
 * Arity-independent wrapper: the parameter descriptors arrive as an array of any length, and the
 * function sees all arguments at once.
 */
class DefaultFunctionValue(val function: WeaveFunction, params: Array[FunctionParameter]) extends FunctionValue {
  /**
   * Converted on each call, so the result lists exactly the entries of params in array order.
   */
  override def parameters(): Seq[FunctionParameter] = params.toSeq

  /**
   * No index is read, so any number of arguments is accepted, including none or more than params
   * holds; unlike the fixed-arity wrappers, the implicit context is not passed on.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext) = this.function.call(args.toArray)

  override def location(): Location = UnknownLocation
}

/**
 * Variadic counterpart of the WeaveFunctionN traits, implemented for DefaultFunctionValue.
 */
@FunctionalInterface
trait WeaveFunction {

  /**
   * The array holds the arguments in call order, with one entry per argument passed, which need
   * not match the declared parameter count; there is no context argument.
   */
  def call(value1: Array[Value[_]]): Value[_ <: Any]

}
