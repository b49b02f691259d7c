/*
 * Bundles several function values into one callable value that sends each call to the first
 * overload, in declaration order, whose parameter types accept the argument types, and throws when
 * none does. The merged signature built by parameters has one union type for each position of the
 * first overload, and location comes from that first overload, so the overload list must not be
 * empty.
 */
package com.garletia.weave.model.values

import com.garletia.weave.exception.UnexpectedFunctionCallTypesException
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.UnionType
import com.garletia.weave.parser.location.Location

class OverloadedFunctionValue(override val overloads: Seq[FunctionValue], functionName: Option[String] = None)
  extends FunctionValue {

  name = functionName

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    findMatchingFunction(args, overloads) match {
      case Some(function) => function.call(args: _*)
      case None =>
        // The error reports the argument types next to every overload's parameter types.
        throw new UnexpectedFunctionCallTypesException(location(),overloads.head.label, args.map(_.valueType), overloads.map(_.parameters.map(p => p.wtype)))
    }
  }

  /**
    * Finds the first matching function prioritizing the declaration order.
    */
  def findMatchingFunction(values: Seq[Value[Any]], functions: Seq[FunctionValue], coerce: Boolean = false)(implicit callCtx : EvaluationContext): Option[FunctionValue] = {
    val valueTypes = values.map(_.valueType)
    for (function <- functions) {
      val parameterTypes = function.parameters.map(_.wtype)
      // For example, a two-parameter overload matches a three-argument call if the first two types
      // fit; the extra argument is never checked.
      var found: Boolean = parameterTypes.length <= valueTypes.length
      var i = 0
      // Checks only as many arguments as the function declares and stops at the first mismatch.
      // Fewer arguments than parameters is a mismatch.
      while (parameterTypes.length > i && found) {
        val expectedType = parameterTypes(i)
        val actualType = valueTypes(i)
        if (actualType.isInstanceOf(expectedType)) {

        } else if (coerce) {
          try {
            // Only whether coercion throws matters; its result is discarded. call leaves coerce
            // false, so it uses only the instance-of checks.
            expectedType.coerce(values(i))
          } catch {
            case e: Exception =>
              found = false
          }
        } else {
          found = false
        }
        i += 1
      }
      if (found) {
        return Some(function)
      }
    }
    None
  }

  override def parameters(): Seq[FunctionParameter] = {
    val paramsSize = overloads.head.parameters.size
    // With overloads (String) and (Number, Boolean), paramsSize is 1 and arg0 gets
    // UnionType(String, Number).
    val unionTypes = for (i <- 0 until paramsSize) yield UnionType(overloads.map(_.parameters.apply(i).wtype))
    unionTypes.zipWithIndex.map { case (unionType, i) => FunctionParameter(s"arg$i", unionType) }
  }

  override def location(): Location = overloads.head.location()
}

object OverloadedFunctionValue {
  def createValue(functions: Seq[FunctionValue], name: Option[String] = None): FunctionValue = new OverloadedFunctionValue(functions, name)
}
