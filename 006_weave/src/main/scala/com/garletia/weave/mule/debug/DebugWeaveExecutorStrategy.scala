/*
 * Runs a Weave script with a debugger session attached and wraps its output, with a matching Mule
 * data type, as a WeaveExecutorResult. The script's output directive drives everything: its mime
 * type picks the output module and becomes the result's mime type. The session is told that
 * execution began before the engine runs, and told that it ended once writing finishes, fails, or
 * no module matches.
 */
package com.garletia.weave.mule.debug

import com.garletia.weave.interpreted.InterpretedExecutableWeave
import com.garletia.weave.runtime.{ExecutableWeave => Engine}
import com.garletia.weave.parser.ast.AstNodeHelper.getOutputDirective
import com.garletia.weave.parser.ast.header.directives.OutputDirective
import com.garletia.weave.runtime.exception.InvalidMimeTypeException
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.ModuleManager
import com.garletia.weave.mule.{WeaveExecutorResult, WeaveExecutorStrategy}
import com.garletia.weave.module.reader.{AutoPersistedOutputStream, Reader}
import org.mule.api.MuleEvent
import org.mule.api.transformer.DataType
import org.mule.transformer.types.DataTypeFactory

class DebugWeaveExecutorStrategy(debuggerSession : MuleWeaveDebuggingSession, context : String) extends WeaveExecutorStrategy {

  /**
    * Executes the given script
    *
    * @param engine Engine the engine
    * @return The execution result
    *
    */
  override def execute(muleEvent: MuleEvent, engine: Engine, readers: Map[String, Reader], variableContext: Map[String, Value[_]], defaultEncoding: String): WeaveExecutorResult = {
    if(getOutputDirective(engine.astDocument()).isDefined) {
      debuggerSession.onExecutionBegun(muleEvent, context)
      // The engine must be an InterpretedExecutableWeave here, since any other engine makes this
      // cast throw.
      engine.asInstanceOf[InterpretedExecutableWeave].debug(debuggerSession)
      val outputDirectiveNode: OutputDirective = getOutputDirective(engine.astDocument()).get
      val outputMimeType: String = outputDirectiveNode.mime.mime
      val outputModuleOp = ModuleManager.byContentType(outputMimeType)
      outputModuleOp.map {
        outputModule =>
          try {
            // The second element of the pair that write returns supplies the encoding name set on
            // the data type below.
            val value = engine.write(readers = readers, values = variableContext)
            // Persisted streams are handed over as their readable input stream
            val writer: Any = {
              value._1 match {
                case streamStrategy: AutoPersistedOutputStream => {
                  val stream = streamStrategy.getInputStream
                  stream
                }
                case _ => value._1
              }
            }
            // The data type is inferred from the object actually returned, a stream for persisted
            // output, and its mime type and encoding are then those of the script's output.
            val dataType: DataType[_] = DataTypeFactory.createFromObject(writer)
            dataType.setMimeType(outputMimeType)
            dataType.setEncoding(value._2.name())
            new WeaveExecutorResult(outputModule, dataType, writer)
          } finally {
            // This runs whether write succeeds or throws, so the session's end is reported either
            // way.
            debuggerSession.onExecutionEnded()
          }
      }.getOrElse {
        // No module handles the declared mime type, so the session is closed before the error is
        // raised.
        debuggerSession.onExecutionEnded()
        throw new InvalidMimeTypeException(outputMimeType, outputDirectiveNode.location)
      }
    }
    else {
      // Scripts without an output directive are rejected before the debugger session hears of
      // them.
      throw new RuntimeException("No output directive found.")
    }
  }
}
