/*
 * Registers built-in function values under a provider named "system" and looks them up by name.
 * toMap turns each group of function values into a name-to-function map, deriving each key from
 * the runtime class name. The groups are merged with a few explicitly named functions into VALUES,
 * and getValue is a plain lookup in that merged map. All maps are built once per provider
 * instance, in declaration order, during construction.
 */
package com.garletia.weave.module.core

import com.garletia.weave.model.values.FunctionValue
import com.garletia.weave.module.`native`.NativeValueProvider
import com.garletia.weave.module.core.functions._
import com.garletia.weave.module.core.functions.collections._
import com.garletia.weave.module.core.functions.date._
import com.garletia.weave.module.core.functions.math._
import com.garletia.weave.module.core.functions.stringops._
import com.garletia.weave.module.core.functions.types.TypeOfFunctionValue

class SystemNativeValueProvider extends NativeValueProvider {
  override def name(): String = "system"

  /**
   * Keys come from toMap, so the names callers look up depend on the implementing classes' names.
   * Each `.value` contributes a sequence, which may hold several functions. When maps are joined
   * with ++, a key in a later map replaces the same key from an earlier one.
   */
  val collections : Map[String, FunctionValue] = toMap(AppendFunctionValue.value) ++
                                                 toMap(AverageFunctionValue.value) ++
                                                 toMap(ContainsFunctionValue.value) ++
                                                 toMap(DistinctByFunctionValue.value) ++
                                                 toMap(FilterFunctionValue.value) ++
                                                 toMap(FindFunctionValue.value) ++
                                                 toMap(FlattenFunctionValue.value) ++
                                                 toMap(GroupByFunctionValue.value) ++
                                                 toMap(MapFunctionValue.value) ++
                                                 toMap(MapObjectFunctionValue.value) ++
                                                 toMap(MaxFunctionValue.value) ++
                                                 toMap(MinFunctionValue.value) ++
                                                 toMap(OrderByFunctionValue.value) ++
                                                 toMap(PluckFunctionValue.value) ++
                                                 toMap(ReduceFunctionValue.value) ++
                                                 toMap(RemoveFunctionValue.value) ++
                                                 toMap(SizeOfFunctionValue.value) ++
                                                 toMap(SumFunctionValue.value) ++
                                                 toMap(ToFunctionValue.value) ++
                                                 toMap(UnZipFunctionValue.value) ++
                                                 toMap(ZipFunctionValue.value) ++
                                                 toMap(EmptyFunctionValue.value)

  /**
   * An empty sequence yields an empty map. If two functions derive the same name, the final .toMap
   * keeps the last one. Because this is a def rather than a val, it can be called while the vals
   * above are still being initialized.
   */
  def toMap(value: Seq[FunctionValue]) : Map[String, FunctionValue] = {
    value.map{ case function =>
      // the function name is the class's simple name without its last character
      val simpleName = function.getClass.getSimpleName
      // Example: a simple name of "AbsX" (length 4) gives substring(0, 3), so the key is "Abs".
      simpleName.substring(0, simpleName.length-1) -> function
    }.toMap
  }

  /**
   * Numeric functions, keyed the same way as collections.
   */
  val maths : Map[String, FunctionValue] = toMap(AbsFunctionValue.value) ++
                                           toMap(CeilFunctionValue.value) ++
                                           toMap(FloorFunctionValue.value) ++
                                           toMap(ModFunctionValue.value) ++
                                           toMap(PowFunctionValue.value) ++
                                           toMap(RoundFunctionValue.value) ++
                                           toMap(SqrtFunctionValue.value) ++
                                           toMap(DecimalFunctionValue.value) ++
                                           toMap(IntegerFunctionValue.value)

  val strings : Map[String, FunctionValue] = toMap(CamelizeFunctionValue.value) ++
                                             toMap(CapitalizeFunctionValue.value) ++
                                             toMap(DasherizeFunctionValue.value) ++
                                             toMap(EndsWithFunctionValue.value) ++
                                             toMap(JoinFunctionValue.value) ++
                                             toMap(LowerFunctionValue.value) ++
                                             toMap(MatchesFunctionValue.value) ++
                                             toMap(OrdinalizeFunctionValue.value) ++
                                             toMap(ScanFunctionValue.value) ++
                                             toMap(SplitByFunctionValue.value) ++
                                             toMap(StartsWithFunctionValue.value) ++
                                             toMap(TrimFunctionValue.value) ++
                                             toMap(UnderscoreFunctionValue.value) ++
                                             toMap(UpperFunctionValue.value) ++
                                             toMap(MatchFunctionValue.value) ++
                                             toMap(PluralizeFunctionValue.value) ++
                                             toMap(SingularizeFunctionValue.value) ++
                                             toMap(ReplaceFunctionValue.value)

  val dates : Map[String, FunctionValue] = toMap(LeapFunctionValue.value)

  val types : Map[String, FunctionValue] = toMap(TypeOfFunctionValue.value)

  /**
   * This must stay declared after collections, maths, strings, dates and types. Vals initialize
   * top to bottom, so a reference to a later val here would see null and the ++ would fail. The
   * six explicit entries come first, so a derived key equal to one of them, such as "log", would
   * replace it.
   */
  val VALUES: Map[String, FunctionValue] =
    Map(
      "log" -> new LogFunctionValue(),
      "read" -> new ReadFunctionValue(),
      "readUrl" -> new ReadUrlFunctionValue(),
      "write" -> new WriteFunctionValue(),
      "now" -> new NowFunctionValue(),
      "random" -> new RandomFunctionValue()) ++ collections ++ maths ++ strings ++ dates ++ types

  /**
   * Returns None for any name not registered, including names that differ only in case, because
   * map keys are compared exactly.
   */
  override def getValue(name: String): Option[FunctionValue] = {
    VALUES.get(name)
  }
}
