/*
 * Exposes a Java-side JavaFunction as a callable script function. A call checks that the argument
 * count matches the declared parameters exactly, writes each argument through a JavaWriter to get
 * its Java object, and invokes the method with them. The raw result is parsed back into a Value by
 * the module registered for the method's return media type. Results of idempotent methods are
 * cached in memo, keyed by the converted arguments.
 */
package com.garletia.weave.engine.function

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.functions.{NotEnoughArgumentsException, TooManyArgumentsException}
import com.garletia.weave.engine.ast.variables.NameSlot
import com.garletia.weave.engine.exception.InvalidMimeTypeException
import com.garletia.weave.model.capabilities.{EmptyLocationCapable, LocationCapable}
import com.garletia.weave.model.values._
import com.garletia.weave.module.ModuleManager
import com.garletia.weave.reader.SourceProvider
import com.garletia.weave.writer.Writer
import com.garletia.weave.writer.pojo.{ChildExecutionContext, JavaWriter}

import scala.collection.mutable

/**
  * FunctionValue backed by a JavaFunction; results of idempotent functions are memoized
  */
class JavaFunctionValue(method : JavaFunction) extends FunctionValue with EmptyLocationCapable {

  /**
   * Cache of parsed results, keyed by the Java-converted arguments, so lookup depends on those
   * objects' equality. Entries are only stored when the method is idempotent, and the map is never
   * cleared.
   */
  val memo : mutable.Map[Seq[Object], Value[_]] = mutable.Map()

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    // The arity must match exactly: with two declared params, one argument throws
    // NotEnoughArgumentsException and three throw TooManyArgumentsException.
    if(args.size > parameters().size) {
      throw new TooManyArgumentsException(location(), args.size,  parameters())
    }
    if(args.size < parameters().size) {
      throw new NotEnoughArgumentsException(location(), args.length,  parameters())
    }
    val classLoader = getClass.getClassLoader
    // Converts each argument to its Java representation
    val arguments = args.map(v => toJava(classLoader, this, ctx, v).asInstanceOf[AnyRef])
    // Both checks are needed: a hit counts only for idempotent methods, so a non-idempotent method
    // is re-invoked on every call.
    val value = if(memo.contains(arguments) && method.idempotent()) {
      memo.get(arguments).get
    }
    else {
      val methodInvocationResult = method.invoke(arguments.toArray)
      // The return media type picks the module whose reader turns the invocation result into a
      // Value rooted under the method's name. An unregistered type throws InvalidMimeTypeException
      // before anything is cached.
      val value1 = ModuleManager.byContentType(method.returnMediaType()) match {
        case Some(module) => {
          val reader = module.reader(SourceProvider(methodInvocationResult))
          val result = reader.root(method.name())
          if(method.idempotent()) {
            memo.put(arguments, result)
          }
          result
        }
        case None => throw new InvalidMimeTypeException(method.returnMediaType(), location())
      }
      value1
    }
    value
  }

  /**
   * Serializes one Value into a Java object by writing it into a fresh JavaWriter between
   * startDocument and endDocument, then returns whatever the writer built.
   */
  def toJava(classLoader: ClassLoader, location : LocationCapable, ctx: EvaluationContext, args: Value[_]): Any = {
    val javaWriter: Writer = JavaWriter(classLoader)
    val internalExecutionContext = new ChildExecutionContext(javaWriter, ctx)
    javaWriter.startDocument(location)
    args.write(internalExecutionContext)
    javaWriter.endDocument(location)
    javaWriter.result
  }

  override def parameters(): Seq[FunctionParameter] = {
    // One parameter per name from method.params(), in that order; call uses its size for the arity
    // check.
    method.params().toSeq.map(param => FunctionParameter(NameSlot(param)))
  }
}
