package com.garletia.weave.runtime.function

import com.garletia.weave.exception.UnexpectedFunctionCallTypesException
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.AnyType
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value}
import com.garletia.weave.module.core.functions.{NowFunctionValue, RandomFunctionValue}
import com.garletia.weave.parser.location.{Location, UnknownLocation}
import com.garletia.weave.runtime.OperatorDispatcherHelper
import com.garletia.weave.runtime.module.OpModuleManager
import com.garletia.weave.runtime.operator.Operator

/**
 * The functions a script can call without defining them: read, readUrl, write, log, now, random,
 * and every operator OpModuleManager knows by name, called with its operands as arguments
 * (sizeOf(a), upper(s)...).
 */
object BuiltInFunctions {

  private val functions: Map[String, () => FunctionValue] = Map(
    "read" -> (() => new ReadFunctionValue()),
    "readUrl" -> (() => new ReadUrlFunctionValue()),
    "write" -> (() => new WriteFunctionValue()),
    "log" -> (() => new LogFunctionValue()),
    "now" -> (() => new NowFunctionValue()),
    "random" -> (() => new RandomFunctionValue()))

  /**
   * A name qualified by its module (dw::Core::sizeOf) is looked up by its last part.
   */
  def lookup(qualifiedName: String): Option[FunctionValue] = {
    val name = qualifiedName.split("::").last
    functions.get(name).map(_.apply()).orElse {
      val operators: Seq[Operator] = OpModuleManager.unaryOperators(name) ++ OpModuleManager.binaryOperators(name)
      if (operators.isEmpty) None else Some(new OperatorFunctionValue(name, operators.toArray))
    }
  }
}

/**
 * Calls the first operator whose parameter types fit the arguments (by their arity); when none fits
 * as they are, the first one, by coercion weight, that fits once the arguments are coerced.
 */
class OperatorFunctionValue(functionName: String, operators: Array[Operator]) extends FunctionValue {
  name = Some(functionName)

  override def parameters(): Seq[FunctionParameter] = operators.head.types.zipWithIndex.map(t => FunctionParameter("arg" + t._2, AnyType)).toSeq

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    val values = args.toArray
    val candidates = operators.filter(_.types.length == values.length)
    OperatorDispatcherHelper.findMatchingOperator(ctx, values, candidates) match {
      case Some(op) => op.evaluate(values, this)
      case None =>
        val materialized: Array[Value[_]] = values.map(_.materialize)
        val sorted = OperatorDispatcherHelper.sortOperatorByWeight(candidates, materialized.map(_.valueType)).toArray
        OperatorDispatcherHelper.findMatchingOperator(ctx, materialized, sorted, coerce = true) match {
          case Some(op) => OperatorDispatcherHelper.executeWithRequiredCoercions(materialized, op, this, ctx)
          case None => throw new UnexpectedFunctionCallTypesException(location(), functionName, materialized.map(_.valueType).toSeq, operators.map(_.types.toSeq).toSeq)
        }
    }
  }

  override def location(): Location = UnknownLocation
}
