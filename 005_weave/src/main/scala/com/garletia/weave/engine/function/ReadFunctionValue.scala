/*
 * Parses a string into a value. The call checks the argument count and picks a module from the
 * optional content type. It then builds that module's reader over a source provider for the string
 * and returns the reader's root value. Reader options are applied only when all three arguments
 * are given, and they are set after the reader is created and before root is read.
 */
package com.garletia.weave.engine.function

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.functions.{NotEnoughArgumentsException, TooManyArgumentsException}
import com.garletia.weave.engine.ast.variables.NameSlot
import com.garletia.weave.engine.exception.UnknownContentTypeException
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value}
import com.garletia.weave.module.{Module, ModuleManager, WeaveModule}
import com.garletia.weave.parser.ast.capabilities.location.UnknownLocation
import com.garletia.weave.reader.SourceProvider

class ReadFunctionValue extends FunctionValue with EmptyLocationCapable {

  override def parameters(): Seq[FunctionParameter] = Seq(FunctionParameter(NameSlot("stringToParse")), FunctionParameter(NameSlot("contentType")), FunctionParameter(NameSlot("readerProperties")))

  /**
   * Accepts one to three arguments: none raises NotEnoughArgumentsException and more than three
   * raises TooManyArgumentsException, both at this function's location.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    if (args.size > parameters.size) {
      throw new TooManyArgumentsException(this.location(), args.size, this.parameters)
    } else if (args.isEmpty) {
      throw new NotEnoughArgumentsException(this.location(), args.length, this.parameters)
    }

    // The text is coerced and evaluated before the module is chosen, and the content type argument
    // is consulted only when a second argument exists.
    val stringToParse = StringType.coerce(args(0)).evaluate

    val module = getModule(ctx, args: _*)
    val reader = module.reader(createSourceProvider(stringToParse))

    // Options apply only with exactly three arguments, so with two the reader keeps its defaults;
    // for example {foo: "bar"} becomes setOption with name foo and value "bar".
    if (args.size == parameters.size) {
      val readerProperties = ObjectType.coerce(args(2)).evaluate
      val keyValuePairs = readerProperties.map(x => x.evaluate)
      keyValuePairs.foreach(kvp => {
        val propertyName = kvp._1.evaluate.name
        val value = StringType.coerce(kvp._2).evaluate
        // Passing the key's own location lets option errors point at the offending key rather than
        // at the call.
        reader.setOption(kvp._1.location(), propertyName, value)
      })
    }
    reader.root("root")
  }

  // Resolves the source through the handler registered for the default protocol
  protected def createSourceProvider(sourceStr: String): SourceProvider = {
    val readFunctionLocation = this.location()
    // Uses the first protocol listed by DefaultProtocolHandler, and any lookup failure is reported
    // at this function's location.
    val protocolName = DefaultProtocolHandler.protocols.head
    val protocol = ReadFunctionProtocolManager.byProtocol(protocolName)(readFunctionLocation)
    val sourceProvider = protocol.createSourceProvider(protocolName,sourceStr)
    sourceProvider
  }

  private def getModule(ctx: EvaluationContext, args: Value[_]*) = {
    // A single argument selects the module registered under WeaveModule's name; otherwise the
    // coerced second argument picks the module, and an unregistered type throws
    // UnknownContentTypeException with an unknown location.
    val module: Module = if (args.size == 1) {
      ModuleManager.byName(WeaveModule.name)
    } else {
      val contentType = StringType.coerce(args(1))(ctx).evaluate(ctx)
      val maybeModule = ModuleManager.byContentType(contentType)
      maybeModule.getOrElse(throw new UnknownContentTypeException(UnknownLocation, contentType))
    }
    module
  }
}
