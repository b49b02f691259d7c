/*
 * Adapts a JavaFunction so it can be called as a function value. call first checks the argument
 * count against the declared parameter names. It then converts each argument to a Java object with
 * a fresh JavaWriter and invokes the method. The returned object is parsed by the reader of the
 * data format matching returnMediaType, and the root is named after the method. When the method
 * reports itself idempotent, results are cached by the sequence of converted arguments.
 */
package com.garletia.weave.runtime.function

import com.garletia.weave.exception.{NotEnoughArgumentsException, TooManyArgumentsException}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value}
import com.garletia.weave.module.DataFormatManager
import com.garletia.weave.module.pojo.writer.{ChildEvaluationContext, JavaWriter}
import com.garletia.weave.module.reader.SourceProvider
import com.garletia.weave.module.writer.Writer
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.exception.InvalidMimeTypeException

import scala.collection.mutable

class JavaFunctionValue(method: JavaFunction) extends FunctionValue with EmptyLocationCapable {

  /**
   * Keys are the converted Java objects, so cache hits depend on those objects' equality.
   */
  val memo: mutable.Map[Seq[AnyRef], Value[_]] = mutable.Map()

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    if (args.size > this.parameters().size) {
      throw new TooManyArgumentsException(location(), args.size, this.parameters())
    }
    if (args.size < this.parameters().size) {
      throw new NotEnoughArgumentsException(location(), args.length, this.parameters())
    }
    val classLoader = getClass.getClassLoader
    val arguments = args.map(v => toJava(classLoader, this, ctx, v).asInstanceOf[AnyRef])
    if (memo.contains(arguments) && method.idempotent()) {
      memo(arguments)
    } else {
      val methodInvocationResult = method.invoke(arguments.toArray)
      // An unmatched media type throws only after the method has already run.
      val module = DataFormatManager.byContentType(method.returnMediaType()) match {
        case Some(module) => module
        case None => throw new InvalidMimeTypeException(method.returnMediaType(), this.location())
      }
      val reader = module.reader(SourceProvider(methodInvocationResult))
      val result = reader.root(method.name())
      if (method.idempotent()) {
        memo.put(arguments, result)
      }
      result
    }
  }

  /**
   * Each call builds its own writer and child context. The document must be started before writing
   * and ended before result is read.
   */
  def toJava(classLoader: ClassLoader, location: LocationCapable, ctx: EvaluationContext, args: Value[_]): Any = {
    val javaWriter: Writer = JavaWriter(classLoader)
    val internalExecutionContext = new ChildEvaluationContext(javaWriter, ctx)
    javaWriter.startDocument(location)
    javaWriter.writeValue(args, internalExecutionContext)
    javaWriter.endDocument(location)
    val result = javaWriter.result
    result
  }

  /**
   * Each name becomes one parameter, so two names mean call needs exactly two arguments.
   */
  override def parameters(): Seq[FunctionParameter] = {
    method.params().toSeq.map(param => FunctionParameter(param))
  }

}
