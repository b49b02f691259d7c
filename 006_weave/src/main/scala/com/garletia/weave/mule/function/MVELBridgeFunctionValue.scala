/*
 * Exposes an MVEL function as a weave function value. A call checks the argument count, converts
 * each weave argument to a Java object with toJava, and invokes the MVEL function with a
 * class-import resolver factory. The Java result is then read back into a weave value.
 */
package com.garletia.weave.mule.function

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.exception.{NotEnoughArgumentsException, TooManyArgumentsException}
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, NullValue, Value}
import com.garletia.weave.module.JavaModule
import com.garletia.weave.module.reader.SourceProvider
import org.mule.mvel2.ParserConfiguration
import org.mule.mvel2.ast.Function
import org.mule.mvel2.integration.VariableResolverFactory
import org.mule.mvel2.integration.impl.ClassImportResolverFactory

import scala.util.{Failure, Success, Try}

class MVELBridgeFunctionValue(pcf: ParserConfiguration, resolverFactory: => VariableResolverFactory, classLoader : ClassLoader ,function: Function) extends FunctionValue with EmptyLocationCapable {

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    // MVEL's own count check decides first. Only when it throws are the counts compared to choose
    // the weave exception, with the reflected declared count as the upper bound.
    Try(function.checkArgumentCount(args.size)) match {
      case Success(_) =>
      case Failure(_) =>
        if (args.size > parameterCount) {
          throw new TooManyArgumentsException(location, args.size, this.parameters)
        } else if (args.size < this.parameters.size) {
          throw new NotEnoughArgumentsException(location, args.size, this.parameters)
        }
    }

    // Each argument goes through its own fresh JavaWriter, so two weave arguments reach MVEL as an
    // array of two plain Java objects.
    val arguments = args.map((value) => toJava(classLoader, this, ctx, value).asInstanceOf[AnyRef])

    // resolverFactory is a by-name parameter, so it is evaluated again on every call rather than
    // once at construction.
    val factory: ClassImportResolverFactory = new ClassImportResolverFactory(pcf, resolverFactory, true)
    val call: scala.Any = function.call(null, null, factory, arguments.toArray)
    if (call == null){
      NullValue
    }else{
      // A non-null result is wrapped by the Java reader, with the function's name as the root
      // name.
      JavaModule.reader(SourceProvider(call)).root(function.getName)
    }
  }

  // MVEL keeps the declared parameter count in a private field
  lazy val parameterCount : Integer = {
    val field = function.getClass.getDeclaredField("parmNum")
    field.setAccessible(true)
    // Being lazy, this reflective read happens at most once per instance.
    field.get(function).asInstanceOf[Integer]
  }

  /**
   * Only the first parameterCount names become parameters; any further entries in the array are
   * dropped.
   */
  override def parameters(): Seq[FunctionParameter] = function.getParameters.slice(0, parameterCount).map((name) => FunctionParameter(name))
}
