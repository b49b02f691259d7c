package com.garletia.weave.runtime

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{FunctionValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.module.OpModuleManager
import com.garletia.weave.runtime.operator.{BinaryOperator, Operator, TernaryOperator, UnaryOperator}

object OperatorDispatcherHelper {
  /**
   * The dispatchers compiled mappings hold: over one of SystemModule's operator arrays for a
   * built-in operator, or over the operators OpModuleManager has under a user-defined name.
   */
  def binaryOp(operators: Array[FunctionValue], opIdentifier: String): BinaryOperatorDispatcher =
    new BinaryOperatorDispatcher(opIdentifier, operators.map(_.asInstanceOf[BinaryOperator]))

  def binaryOp(opIdentifier: String): BinaryOperatorDispatcher =
    new BinaryOperatorDispatcher(opIdentifier, OpModuleManager.binaryOperators(opIdentifier).toArray)

  def unaryOp(operators: Array[FunctionValue], opIdentifier: String): UnaryOperatorDispatcher =
    new UnaryOperatorDispatcher(opIdentifier, operators.map(_.asInstanceOf[UnaryOperator]))

  def unaryOp(opIdentifier: String): UnaryOperatorDispatcher =
    new UnaryOperatorDispatcher(opIdentifier, OpModuleManager.unaryOperators(opIdentifier).toArray)

  def ternaryOp(operators: Array[FunctionValue], opIdentifier: String): TernaryOperatorDispatcher =
    new TernaryOperatorDispatcher(opIdentifier, operators.map(_.asInstanceOf[TernaryOperator]))

  /**
   * Ranks candidates for coercion: fewest type mismatches first, then lowest weight distance. The two
   * sorts are stable, so the later sort by miss is the primary key.
   */
  def sortOperatorByWeight[T <: Operator](operators: Array[T], valueTypes: Array[Type]): Seq[T] = {
    val weights: Array[Int] = valueTypes.map(_.weight)
    val sortedOperators = operators.map {
      case operator =>
        val types = operator.types
        val operatorWeights = types.map(_.weight)
        // Sums the differences between operator and value weights position by position; weights 1,2
        // with 3,4 give 4. zip stops at the shorter array.
        val distance: Double = operatorWeights.zip(weights).map(tuple => Math.abs(tuple._1 - tuple._2)).sum
        var miss: Int = 0
        types.zip(valueTypes).foreach((t) => {
          if (!t._1.isInstanceOf(t._2)) {
            miss = miss + 1
          }
        })
        (operator, distance, miss)
    }.sortBy(_._2).sortBy(_._3).map(_._1)
    sortedOperators.toSeq
  }

  def executeWithRequiredCoercions(values: Array[Value[_]], op: Operator, locationCapable: LocationCapable,
                                   ctx: EvaluationContext): Value[_] = {
    val coercedValues: Array[Value[_]] = values.zipWithIndex.map { item =>
      val index: Int = item._2
      val value = item._1
      val expectedType = op.types(index)
      if (expectedType.accepts(value)(ctx)) {
        value
      } else {
        expectedType.coerce(value)(ctx)
      }
    }
    op.evaluate(coercedValues, locationCapable)(ctx)
  }

  /**
   * Returns the first match in list order. With coerce, the coerced result is thrown away; only
   * whether coercion throws decides.
   */
  def findMatchingOperator[T <: Operator](ctx: EvaluationContext, values: Array[Value[_]], operatorsList: Array[T], coerce: Boolean = false): Option[T] = {
    val valueTypes = values.map { value => value.valueType(ctx) }
    operatorsList.find { operator =>
      operator.types.zipWithIndex.forall {
        case (expectedType, i) =>
          val actualType: Type = valueTypes(i)
          actualType.isInstanceOf(expectedType) || coerce && {
            try {
              expectedType.coerce(values(i))(ctx)
              true
            } catch {
              case e: Exception => {
                false
              }
            }
          }
      }
    }
  }
}
