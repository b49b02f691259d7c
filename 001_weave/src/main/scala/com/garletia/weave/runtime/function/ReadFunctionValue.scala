package com.garletia.weave.runtime.function

import com.garletia.weave.interpreted.module.WeaveModule
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.types.{ObjectType, StringType}
import com.garletia.weave.model.values._
import com.garletia.weave.module.reader.SourceProvider
import com.garletia.weave.module.{DataFormat => Module, DataFormatManager => ModuleManager}
import com.garletia.weave.parser.location.UnknownLocation
import com.garletia.weave.runtime.exception.{NotEnoughArgumentsException, TooManyArgumentsException, UnknownContentTypeException}

/**
  * Reads a string dynamically, by using a specific reader for the input type
  */
class ReadFunctionValue extends FunctionValue with EmptyLocationCapable
{

  hasMultipleUses = false

  /**
    * Reads a text.
    *
    * First parameter should be the String to parse
    * Second parameter should be the contentType to use for choosing the way to read the input (eg: application/dw)
    * Third parameter is a key value pair for reader specific properties
    *
    * This function depends upon the ModuleManager for generating the correct reader.
    *
    */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] =
  {
    // The parameter list has three entries, so a fourth argument is rejected before anything is
    // evaluated.
    if (args.size > parameters.size)
    {
      throw new TooManyArgumentsException(location(), args.size, parameters)
    }

    // First parameter is 'stringToParse'
    if (args.isEmpty)
    {
      //We should atleast have the first parameter
      throw new NotEnoughArgumentsException(location(), args.length, parameters)
    }
    val stringToParse : String = StringType.coerce(args(0)).evaluate
    // The content type is resolved before the reader is built, so an unknown content type fails
    // before any source is created.
    val module = getModule(ctx, args : _*)

    // Options are set on the reader after it is built but before the root is read.
    val reader = module.reader(createSourceProvider(stringToParse))
    // Third parameter is a key value pair for reader specific properties
    if (args.size == parameters.size)
    {
      val readerProperties = ObjectType.coerce(args(2)).evaluate
      val keyValuePairs = readerProperties.map((x : Value[KeyValuePair]) => x.evaluate)
      keyValuePairs.foreach { kvp =>
        val propertyName = kvp._1.evaluate.name
        // Every property value is coerced to a string before it is passed to the reader.
        val value = StringType.coerce(kvp._2).evaluate
        reader.setOption(kvp._1.location(), propertyName, value)
      }
    }
    reader.root("root")
  }

  protected def createSourceProvider(sourceStr: String) : SourceProvider = {
    val readFunctionLocation = location()
    // The input text is wrapped as a source through the first protocol listed by
    // DefaultProtocolHandler.
    val protocolName : String = DefaultProtocolHandler.protocols.head
    val protocol = ReadFunctionProtocolManager.byProtocol(protocolName)(readFunctionLocation)
    val sourceProvider : SourceProvider = protocol.createSourceProvider(protocolName, sourceStr)
    sourceProvider
  }

  private def getModule(ctx: EvaluationContext, args: Value[_]*) : Module = {
    // Second parameter is the optional 'contentType'
    val module : Module = if (args.size != 1)
    {
      //Second parameter is the 'contentType"
      val contentType = StringType.coerce(args(1))(ctx).evaluate(ctx)
      val maybeModule: Option[Module] = ModuleManager.byContentType(contentType)
      // An unknown content type throws with UnknownLocation, not the location of the call.
      val module = maybeModule.getOrElse(throw new UnknownContentTypeException(UnknownLocation, contentType))
      module
    }
    else
    {
      ModuleManager.byName(WeaveModule.name)
    }
    module
  }


  /**
   * The call does not read these defaults, so they only describe the signature.
   */
  override def parameters(): Seq[FunctionParameter] = Seq(FunctionParameter("stringToParse", StringType),
                                                        FunctionParameter("contentType", StringType, Some(ValueProvider(() => StringValue("application/dw")))),
                                                        FunctionParameter("readerProperties", ObjectType, Some(ValueProvider(() => ObjectValue.empty))))
}
