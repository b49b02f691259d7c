/*
 * Adapts plain callbacks into interpreter function values. Each FunctionNValue holds a
 * WeaveFunctionN of fixed arity plus one FunctionParameter per argument. On call it pulls the
 * positional arguments out of the varargs sequence by index and hands them to the callback.
 * parameters() returns the descriptors in constructor order, so a caller can learn the arity
 * before calling, and every wrapper reports UnknownLocation because none carries a source
 * position. Arities 0 to 13 have dedicated classes, matching FunctionConstants.MAX_PARAMS, and
 * DefaultFunctionValue takes any count as one array; no wrapper passes the EvaluationContext on to
 * its callback.
 */
package com.garletia.weave.runtime

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value}
import com.garletia.weave.parser.location.{Location, UnknownLocation}

/**
 * Zero-arity wrapper: it declares no parameters and ignores whatever arguments it is given, so a
 * call with extra values still succeeds.
 */
class Function0Value(val function: WeaveFunction0) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq()

  /**
   * args is never read here and ctx is not passed on, so the callback sees only the state it
   * closed over when it was created.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call()

  override def location(): Location = UnknownLocation
}

/**
 * Single-argument wrapper; its one FunctionParameter is the only metadata callers see, so it
 * should describe what the callback expects in value1.
 */
class Function1Value(val function: WeaveFunction1,
                     parameter: FunctionParameter) extends FunctionValue {
  /**
   * Reads args(0) and drops any further arguments; a call with no arguments throws
   * IndexOutOfBoundsException from the sequence lookup before the callback runs.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call(args(0))

  override def location(): Location = UnknownLocation

  /**
   * A one-element Seq, so parameters().size is 1 and matches the single index read in call.
   */
  override def parameters(): Seq[FunctionParameter] = Seq(parameter)
}

/**
 * lhs and rhs name the two slots in order: lhs describes args(0) and rhs describes args(1).
 */
class Function2Value(val function: WeaveFunction2,
                     lhs: FunctionParameter,
                     rhs: FunctionParameter) extends FunctionValue {
  /**
   * This order must mirror call, because swapping lhs and rhs would pair each descriptor with the
   * other argument.
   */
  override def parameters(): Seq[FunctionParameter] = Seq(lhs, rhs)

  /**
   * For example, call(a, b, c) passes a and b and ignores c, while call(a) throws because args(1)
   * does not exist.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call(args(0), args(1))

  override def location(): Location = UnknownLocation
}

/**
 * Three-argument wrapper; param0..param2 are 0-based to line up with the args indexes, while
 * WeaveFunction3 names its inputs value1..value3, so param0 describes value1.
 */
class Function3Value(val function: WeaveFunction3,
                     param0: FunctionParameter,
                     param1: FunctionParameter,
                     param2: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2)

  /**
   * Positional forwarding sends args(i) to callback input i+1; fewer than three arguments throws,
   * and any beyond the third are silently dropped.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call(args(0), args(1), args(2))

  override def location(): Location = UnknownLocation
}
/**
 * From here up, each class repeats the same pattern with one more descriptor and one more index,
 * so adding a slot means changing the constructor, parameters() and call together.
 */
class Function4Value(val function: WeaveFunction4,
                     param0: FunctionParameter,
                     param1: FunctionParameter,
                     param2: FunctionParameter,
                     param3: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3)

  /**
   * The indexes 0 to 3 read here must stay in step with the four descriptors returned by
   * parameters().
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call(args(0), args(1), args(2), args(3))

  override def location(): Location = UnknownLocation
}

/**
 * Five-argument wrapper; param4 describes the fifth input, value5 of WeaveFunction5.
 */
class Function5Value(val function: WeaveFunction5,
                     param0: FunctionParameter,
                     param1: FunctionParameter,
                     param2: FunctionParameter,
                     param3: FunctionParameter,
                     param4: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4)

  /**
   * Needs at least five arguments; a four-argument call fails on args(4) before the callback is
   * entered.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call(args(0), args(1), args(2), args(3), args(4))

  override def location(): Location = UnknownLocation
}

/**
 * Six-argument wrapper, with param0..param5 describing value1..value6 of WeaveFunction6.
 */
class Function6Value(val function: WeaveFunction6,
                     param0: FunctionParameter,
                     param1: FunctionParameter,
                     param2: FunctionParameter,
                     param3: FunctionParameter,
                     param4: FunctionParameter,
                     param5: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5)

  /**
   * Only args(0) to args(5) are read, so a seventh argument never reaches the callback.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call(args(0), args(1), args(2), args(3), args(4), args(5))

  override def location(): Location = UnknownLocation
}
/**
 * Seven-argument wrapper, with param6 describing the last input, value7.
 */
class Function7Value(val function: WeaveFunction7,
                     param0: FunctionParameter,
                     param1: FunctionParameter,
                     param2: FunctionParameter,
                     param3: FunctionParameter,
                     param4: FunctionParameter,
                     param5: FunctionParameter,
                     param6: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6)

  /**
   * Indexes 0 to 6 map one-to-one onto value1..value7; a shorter call throws at the first missing
   * index.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call(args(0), args(1), args(2), args(3), args(4), args(5), args(6))

  override def location(): Location = UnknownLocation
}

/**
 * Eight-argument wrapper, with param7 describing value8 of WeaveFunction8.
 */
class Function8Value(val function: WeaveFunction8,
                     param0: FunctionParameter,
                     param1: FunctionParameter,
                     param2: FunctionParameter,
                     param3: FunctionParameter,
                     param4: FunctionParameter,
                     param5: FunctionParameter,
                     param6: FunctionParameter,
                     param7: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7)

  /**
   * Requires eight arguments; for example, nine values passed here reach the callback as the first
   * eight.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call(args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7))

  override def location(): Location = UnknownLocation
}

/**
 * Nine-argument wrapper, with param8 describing value9.
 */
class Function9Value(val function: WeaveFunction9,
                     param0: FunctionParameter,
                     param1: FunctionParameter,
                     param2: FunctionParameter,
                     param3: FunctionParameter,
                     param4: FunctionParameter,
                     param5: FunctionParameter,
                     param6: FunctionParameter,
                     param7: FunctionParameter,
                     param8: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8)

  /**
   * Reads args(0) through args(8); arity is enforced only by these lookups, not by a count check.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call(args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8))

  override def location(): Location = UnknownLocation
}

/**
 * Ten-argument wrapper, with param9 describing value10 of WeaveFunction10.
 */
class Function10Value(val function: WeaveFunction10,
                      param0: FunctionParameter,
                      param1: FunctionParameter,
                      param2: FunctionParameter,
                      param3: FunctionParameter,
                      param4: FunctionParameter,
                      param5: FunctionParameter,
                      param6: FunctionParameter,
                      param7: FunctionParameter,
                      param8: FunctionParameter,
                      param9: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9)

  /**
   * The body sits on the next line only for width; it still reads indexes 0 to 9 and needs at
   * least ten arguments.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] =
    function.call(args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9))

  override def location(): Location = UnknownLocation
}

/**
 * Eleven-argument wrapper, with param10 describing value11.
 */
class Function11Value(val function: WeaveFunction11,
                      param0: FunctionParameter,
                      param1: FunctionParameter,
                      param2: FunctionParameter,
                      param3: FunctionParameter,
                      param4: FunctionParameter,
                      param5: FunctionParameter,
                      param6: FunctionParameter,
                      param7: FunctionParameter,
                      param8: FunctionParameter,
                      param9: FunctionParameter,
                      param10: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10)

  /**
   * Index 10 is the eleventh argument; a ten-argument call throws there.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] =
    function.call(args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9), args(10))

  override def location(): Location = UnknownLocation
}

/**
 * Twelve-argument wrapper, with param11 describing value12 of WeaveFunction12.
 */
class Function12Value(val function: WeaveFunction12,
                      param0: FunctionParameter,
                      param1: FunctionParameter,
                      param2: FunctionParameter,
                      param3: FunctionParameter,
                      param4: FunctionParameter,
                      param5: FunctionParameter,
                      param6: FunctionParameter,
                      param7: FunctionParameter,
                      param8: FunctionParameter,
                      param9: FunctionParameter,
                      param10: FunctionParameter,
                      param11: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11)

  /**
   * Forwards args(0) to args(11) in order and ignores anything after.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] =
    function.call(args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9), args(10), args(11))

  override def location(): Location = UnknownLocation
}

/**
 * Thirteen-argument wrapper, the highest fixed arity shown; param12 describes value13.
 */
class Function13Value(val function: WeaveFunction13,
                      param0: FunctionParameter,
                      param1: FunctionParameter,
                      param2: FunctionParameter,
                      param3: FunctionParameter,
                      param4: FunctionParameter,
                      param5: FunctionParameter,
                      param6: FunctionParameter,
                      param7: FunctionParameter,
                      param8: FunctionParameter,
                      param9: FunctionParameter,
                      param10: FunctionParameter,
                      param11: FunctionParameter,
                      param12: FunctionParameter) extends FunctionValue {
  override def parameters(): Seq[FunctionParameter] = Seq(param0, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12)

  /**
   * Needs thirteen arguments; args(12) is the last one read.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] =
    function.call(args(0), args(1), args(2), args(3), args(4), args(5), args(6), args(7), args(8), args(9), args(10), args(11), args(12))

  override def location(): Location = UnknownLocation
}

/**
 * Holds the arity limit shared by the fixed-arity wrappers.
 */
object FunctionConstants {
  /**
   * Equals the arity of Function13Value and WeaveFunction13, the highest-numbered pair here; the
   * only wrapper shown that accepts more arguments is DefaultFunctionValue.
   */
  val MAX_PARAMS = 13
}

/**
 * Variable-arity wrapper: the declared params array and the runtime argument count are never
 * checked against each other, so the callback must handle any length, including zero.
 */
class DefaultFunctionValue(val function: WeaveFunction, params: Array[FunctionParameter]) extends FunctionValue {
  /**
   * Converts the stored array to a Seq on each call of parameters().
   */
  override def parameters(): Seq[FunctionParameter] = params.toSeq

  /**
   * Builds an array from the varargs on each call, so the callback gets every argument in order;
   * call(a, b, c) gives it a length-3 array with a at index 0.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = function.call(args.toArray)

  override def location(): Location = UnknownLocation
}

/**
 * Array-based callback for DefaultFunctionValue; its single abstract method lets a lambda
 * implement it.
 */
@FunctionalInterface trait WeaveFunction { def call(value1: Array[Value[_]]): Value[_]}

/**
 * Callback for Function0Value; it receives neither arguments nor an EvaluationContext.
 */
@FunctionalInterface trait WeaveFunction0 { def call(): Value[_]}

/**
 * value1 receives args(0) from Function1Value.
 */
@FunctionalInterface trait WeaveFunction1 { def call(value1: Value[_]): Value[_]}

/**
 * value1 and value2 receive args(0) and args(1), the slots described by lhs and rhs.
 */
@FunctionalInterface trait WeaveFunction2 { def call(value1: Value[_], value2: Value[_]): Value[_]}

/**
 * Inputs are 1-based: value1 gets args(0), value3 gets args(2).
 */
@FunctionalInterface trait WeaveFunction3 { def call(value1: Value[_], value2: Value[_], value3: Value[_]): Value[_]}

/**
 * Four-input callback for Function4Value; valueK receives args(K-1).
 */
@FunctionalInterface trait WeaveFunction4 { def call(value1: Value[_],
                                                     value2: Value[_],
                                                     value3: Value[_],
                                                     value4: Value[_]): Value[_]}

/**
 * Five-input callback; value5 receives args(4).
 */
@FunctionalInterface trait WeaveFunction5 { def call(value1: Value[_],
                                                     value2: Value[_],
                                                     value3: Value[_],
                                                     value4: Value[_],
                                                     value5: Value[_]): Value[_]}

/**
 * Six-input callback; value6 receives args(5).
 */
@FunctionalInterface trait WeaveFunction6 { def call(value1: Value[_],
                                                     value2: Value[_],
                                                     value3: Value[_],
                                                     value4: Value[_],
                                                     value5: Value[_],
                                                     value6: Value[_]): Value[_]}

/**
 * Seven-input callback; value7 receives args(6).
 */
@FunctionalInterface trait WeaveFunction7 { def call(value1: Value[_],
                                                     value2: Value[_],
                                                     value3: Value[_],
                                                     value4: Value[_],
                                                     value5: Value[_],
                                                     value6: Value[_],
                                                     value7: Value[_]): Value[_]}

/**
 * Eight-input callback; value8 receives args(7).
 */
@FunctionalInterface trait WeaveFunction8 { def call(value1: Value[_],
                                                     value2: Value[_],
                                                     value3: Value[_],
                                                     value4: Value[_],
                                                     value5: Value[_],
                                                     value6: Value[_],
                                                     value7: Value[_],
                                                     value8: Value[_]): Value[_]}

/**
 * Nine-input callback; value9 receives args(8).
 */
@FunctionalInterface trait WeaveFunction9 { def call(value1: Value[_],
                                                     value2: Value[_],
                                                     value3: Value[_],
                                                     value4: Value[_],
                                                     value5: Value[_],
                                                     value6: Value[_],
                                                     value7: Value[_],
                                                     value8: Value[_],
                                                     value9: Value[_]): Value[_]}

/**
 * Ten-input callback; value10 receives args(9).
 */
@FunctionalInterface trait WeaveFunction10 { def call(value1: Value[_],
                                                      value2: Value[_],
                                                      value3: Value[_],
                                                      value4: Value[_],
                                                      value5: Value[_],
                                                      value6: Value[_],
                                                      value7: Value[_],
                                                      value8: Value[_],
                                                      value9: Value[_],
                                                      value10: Value[_]): Value[_]}

/**
 * Eleven-input callback; value11 receives args(10).
 */
@FunctionalInterface trait WeaveFunction11 { def call(value1: Value[_],
                                                      value2: Value[_],
                                                      value3: Value[_],
                                                      value4: Value[_],
                                                      value5: Value[_],
                                                      value6: Value[_],
                                                      value7: Value[_],
                                                      value8: Value[_],
                                                      value9: Value[_],
                                                      value10: Value[_],
                                                      value11: Value[_]): Value[_]}

/**
 * Twelve-input callback; value12 receives args(11).
 */
@FunctionalInterface trait WeaveFunction12 { def call(value1: Value[_],
                                                      value2: Value[_],
                                                      value3: Value[_],
                                                      value4: Value[_],
                                                      value5: Value[_],
                                                      value6: Value[_],
                                                      value7: Value[_],
                                                      value8: Value[_],
                                                      value9: Value[_],
                                                      value10: Value[_],
                                                      value11: Value[_],
                                                      value12: Value[_]): Value[_]}

/**
 * Thirteen inputs, matching FunctionConstants.MAX_PARAMS; value13 receives args(12).
 */
@FunctionalInterface trait WeaveFunction13 { def call(value1: Value[_],
                                                      value2: Value[_],
                                                      value3: Value[_],
                                                      value4: Value[_],
                                                      value5: Value[_],
                                                      value6: Value[_],
                                                      value7: Value[_],
                                                      value8: Value[_],
                                                      value9: Value[_],
                                                      value10: Value[_],
                                                      value11: Value[_],
                                                      value12: Value[_],
                                                      value13: Value[_]): Value[_]}
