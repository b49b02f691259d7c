/*
 * Turns a compiled weave script into a WeaveExecutorResult whose payload depends on whether the
 * output format can stream. execute reads the script's output directive, looks up the module for
 * its mime type, and takes the encoding from the directive's encoding option or else from the
 * default. For a streamable module nothing runs yet: a WeaveOutputHandler keeps the engine,
 * readers and variables, and the script runs only when Mule calls write with a stream. Otherwise
 * the script runs at once, and its value is returned with a data type tagged with the mime type
 * and encoding.
 */
package com.garletia.weave.mule

import com.garletia.weave.runtime.{ExecutableWeave => Engine}
import com.garletia.weave.parser.ast.AstNodeHelper.getOutputDirective
import com.garletia.weave.parser.ast.header.directives.{DirectiveOption, OutputDirective}
import com.garletia.weave.parser.ast.structure.StringNode
import com.garletia.weave.runtime.exception.InvalidMimeTypeException
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.{DataFormat, Module, ModuleManager}
import com.garletia.weave.mule.exception.WeaveExecutionException
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.module.reader.Reader
import com.garletia.weave.module.writer.ConfigurableEncoding
import org.mule.api.MuleEvent
import org.mule.api.transformer.DataType
import org.mule.api.transport.OutputHandler
import org.mule.transformer.types.DataTypeFactory

import java.io.OutputStream

import com.garletia.weave.parser.location.UnknownLocation

/***
  * This strategy converts the weave execution into an OutputHandler that writes the result when it is consumed.
  */
class DeferredWeaveExecutorStrategy extends WeaveExecutorStrategy {

  /**
   * Throws RuntimeException when the script has no output directive, and InvalidMimeTypeException
   * when no module handles the directive's mime type.
   */
  override def execute(muleEvent: MuleEvent, engine: Engine, readers: Map[String, Reader], variableContext: Map[String, Value[_]], defaultEncoding: String): WeaveExecutorResult = {
    if (getOutputDirective(engine.astDocument()).isDefined) {
      val outputDirectiveNode = getOutputDirective(engine.astDocument()).get.asInstanceOf[OutputDirective]
      val outputMimeType = outputDirectiveNode.mime.mime

      ModuleManager.byContentType(outputMimeType).map(outputModule => {
        // For example, a directive whose options hold the encoding option with value "UTF-16"
        // yields "UTF-16". Options of None become Nil, so a directive without options falls back
        // to defaultEncoding.
        val encodingName = outputDirectiveNode.options.getOrElse(Nil).collectFirst { case DirectiveOption(StringNode(DataFormat.ENCODING_OPTION, _), StringNode(value, _)) => value }.getOrElse(defaultEncoding)
        if (outputModule.streamable) {
          // The data type declares OutputHandler as its class, because the payload is the handler
          // and not the written content.
          val dataType: DataType[OutputHandler] = createDataType(outputMimeType, encodingName)
          new WeaveExecutorResult(
            outputModule,
            dataType,
            new WeaveOutputHandler(engine, outputModule, readers, variableContext, encodingName)
          )
        } else {
          // The encoding returned by the engine is discarded here. The data type uses the
          // directive's or the default encoding instead.
          val (value, _) = engine.write(readers = readers, values = variableContext)
          val valueDataType = DataTypeFactory.createFromObject(value)
          valueDataType.setMimeType(outputMimeType)
          valueDataType.setEncoding(encodingName)
          new WeaveExecutorResult(
            outputModule,
            valueDataType,
            value
          )
        }
      }).getOrElse(throw new InvalidMimeTypeException(outputMimeType, outputDirectiveNode.location))
    } else {
      throw new RuntimeException("No output directive found")
    }
  }

  /**
   * Builds an OutputHandler data type carrying the output mime type and the chosen encoding name.
   */
  def createDataType(outputMimeType: String, encodingName: String): DataType[OutputHandler] = {
    val dataType = DataTypeFactory.create(classOf[OutputHandler], outputMimeType)
    dataType.setEncoding(encodingName)
    dataType
  }
}

/**
 * Holds everything needed to run the script later. Each write call runs the script again into the
 * stream it is given.
 */
class WeaveOutputHandler(val engine: Engine, val outputModule: Module, val readers: Map[String, Reader], variableContext: Map[String, Value[_]], encodingName: String) extends OutputHandler {

  override def write(muleEvent: MuleEvent, outputStream: OutputStream): Unit = {
    try {
      val writer = outputModule.writer(Some(outputStream))
      // Only writers whose settings are ConfigurableEncoding get the encoding option set; other
      // writers keep their own settings.
      writer.settings match {
        case enc:ConfigurableEncoding => writer.setOption(UnknownLocation, DataFormat.ENCODING_OPTION, encodingName)
        case _ =>
      }
      engine.write(writer, readers, variableContext)
    } catch {
      // Only LocatableException is wrapped together with the event; any other exception propagates
      // unchanged.
      case e: LocatableException =>
        throw WeaveExecutionException(muleEvent, e)
    }

  }
}
