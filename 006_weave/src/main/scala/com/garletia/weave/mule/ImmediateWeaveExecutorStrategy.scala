/*
 * Runs the weave script as soon as execute is called and wraps the value in a WeaveExecutorResult.
 * Output streams are turned into input streams, so consumers can read the written bytes. The data
 * type carries the directive's mime type and the encoding reported by the engine.
 */
package com.garletia.weave.mule

import com.garletia.weave.runtime.{ExecutableWeave => Engine}
import com.garletia.weave.parser.ast.AstNodeHelper.getOutputDirective
import com.garletia.weave.parser.ast.header.directives.OutputDirective
import com.garletia.weave.runtime.exception.InvalidMimeTypeException
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.ModuleManager
import com.garletia.weave.module.reader.{AutoPersistedOutputStream, Reader}
import org.mule.api.MuleEvent
import org.mule.transformer.types.DataTypeFactory

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}

/**
  * This strategy executes the weave script right away and turns output streams into an InputStream so that the result can be consumed.
  */
class ImmediateWeaveExecutorStrategy() extends WeaveExecutorStrategy {

  /**
   * Throws RuntimeException when there is no output directive, and InvalidMimeTypeException when
   * no module matches its mime type.
   */
  override def execute(muleEvent: MuleEvent, engine: Engine, readers: Map[String, Reader], variableContext: Map[String, Value[_]], defaultEncoding: String): WeaveExecutorResult = {
    if (getOutputDirective(engine.astDocument()).isDefined) {
      val outputDirectiveNode = getOutputDirective(engine.astDocument()).get.asInstanceOf[OutputDirective]
      val outputMimeType = outputDirectiveNode.mime.mime
      ModuleManager.byContentType(outputMimeType).map(outputModule => {
        val (value, encoding) = engine.write(readers = readers, values = variableContext)
        // An AutoPersistedOutputStream supplies its own input stream. A ByteArrayOutputStream is
        // copied into a ByteArrayInputStream. Any other value is passed through as is.
        val mimeTypeValue: Any = value match {
          case autoPersisted: AutoPersistedOutputStream =>
            autoPersisted.getInputStream
          case ous: ByteArrayOutputStream =>
            new ByteArrayInputStream(ous.toByteArray)
          case _ =>
            value
        }
        val theDataType = DataTypeFactory.createFromObject(mimeTypeValue)
        theDataType.setMimeType(outputMimeType)
        // The encoding comes from the engine's write result, not from the directive's options.
        theDataType.setEncoding(encoding.name())
        new WeaveExecutorResult(
          outputModule,
          theDataType,
          mimeTypeValue
        )
      }).getOrElse(throw new InvalidMimeTypeException(outputMimeType, outputDirectiveNode.location))
    } else {
      throw new RuntimeException("No output directive found.")
    }

  }
}
