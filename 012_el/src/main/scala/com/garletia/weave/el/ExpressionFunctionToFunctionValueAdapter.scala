/*
 * Lets the weave engine call a Mule ExpressionFunction as a FunctionValue. call converts the weave
 * arguments to Java objects using the function's declared parameter types, runs the function with
 * the stored binding context, and wraps the Java result as a JavaValue. parameters exposes each
 * declared parameter as AnyType, adding a default only when the parameter has a default value
 * resolver.
 */
package com.garletia.weave.el

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.AnyType
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value, ValueProvider}
import com.garletia.weave.module.java.JavaInvocationHelper
import com.garletia.weave.module.pojo.reader.{JavaLocation, JavaValue}
import org.mule.runtime.api.el.{BindingContext, ExpressionFunction}

class ExpressionFunctionToFunctionValueAdapter(override val locationString: () => String, expressionFunction: ExpressionFunction, bindingContext: BindingContext) extends FunctionValue with JavaValue[Seq[Value[_]] => Value[_]] {

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    import scala.collection.JavaConversions._
    // The declared types are listed in parameter order, so arguments are converted by position.
    val argTypes = expressionFunction.parameters().map(_.getType.getType)
    val argumentsToJava = JavaInvocationHelper.transformArgumentsToJava(ctx, argTypes, args)
    val result = expressionFunction.call(argumentsToJava.toArray[AnyRef], bindingContext)
    JavaValue(result, locationString)
  }

  override def parameters(): Seq[FunctionParameter] = {
    import scala.collection.JavaConversions._
    expressionFunction.parameters().map(parameter => {
      // A parameter without a resolver gets None. Otherwise the default is resolved against the
      // same bindingContext each time value() is called.
      val maybeProvider = Option(parameter.getDefaultValueResolver).map(resolver => {
        new ValueProvider {
          override def value(): Value[_] = {
            JavaValue(
              resolver.getDefaultValue(bindingContext),
              JavaLocation.propertyAccess(locationString, parameter.getName)
            )
          }
        }
      })
      FunctionParameter(parameter.getName, AnyType, maybeProvider)
    })
  }

  override def underlying(): Any = expressionFunction
}
