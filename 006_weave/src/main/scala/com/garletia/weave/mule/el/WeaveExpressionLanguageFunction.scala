/*
 * Exposes a Weave-backed function to the Mule expression language that runs a script against the
 * current message and returns its output. call takes the Mule event and message from the context
 * variables, checks the argument count, and resolves an optional mime type to an output module and
 * an optional configuration map. It then delegates to execute. execute builds and configures a
 * writer, builds the variable context and payload reader, runs the compiled script, and returns
 * the writer's result. Afterwards it closes the writer and rewinds a seekable payload.
 */
package com.garletia.weave.mule.el

import java.util

import com.garletia.weave.runtime.exception.InvalidMimeTypeException
import com.garletia.weave.model.DefaultEvaluationContext
import com.garletia.weave.module.{JavaModule, Module}
import com.garletia.weave.mule.WeaveInputConfiguration
import com.garletia.weave.mule.exception.WeaveExecutionException
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.module.pojo.reader.JavaLocation
import com.garletia.weave.module.reader.{AutoPersistedOutputStream, SeekableStream}
import com.garletia.weave.module.ModuleManager
import com.garletia.weave.mule.config.WeaveConstants
import com.garletia.weave.mule.utils.MuleWeaveFactory
import java.util.HashMap

import org.apache.commons.io.IOUtils
import org.mule.api.el.{ExpressionLanguageContext, ExpressionLanguageFunction}
import org.mule.api.{MuleContext, MuleEvent, MuleMessage}

import scala.collection.JavaConversions._

/**
  * Expression Language function based on Weave
  * @param muleContext the Mule context
  */
class WeaveExpressionLanguageFunction(muleContext: MuleContext) extends ExpressionLanguageFunction {

  /**
   * Function name used in argument errors and as the location of mime-type failures.
   */
  val FUNCTION_NAME = "dw"

  /**
    * Performs the execution of the function
    *
    * @param objects                   the parameters received by the function
    * @param expressionLanguageContext the context on which the function is been invoked
    * @return the result of the execution of the function
    */
  override def call(objects: Array[AnyRef], expressionLanguageContext: ExpressionLanguageContext): AnyRef = {
    val event: MuleEvent = expressionLanguageContext.getVariable("_muleEvent")
    val message: MuleMessage = expressionLanguageContext.getVariable("_muleMessage")
    // One argument gives Java output, two add a mime type, and three add a configuration map; any
    // other count throws.
    objects.length match {
      case 1 => execute(message, muleContext, event, objects(0).toString)
      case 2 => ModuleManager.byContentType(objects(1).toString) match {
        case Some(module) => execute(message, muleContext, event, objects(0).toString, module)
        case None => throw new InvalidMimeTypeException(objects(1).toString, new JavaLocation(FUNCTION_NAME))
      }
      case 3 =>
        val contentType = ModuleManager.byContentType(objects(1).toString)
        // Because of type erasure, only the outer Map type is checked at runtime, not the inner
        // type parameters.
        if(!objects(2).isInstanceOf[util.Map[String, util.Map[String, String]]]) {
          throw new IllegalArgumentException(FUNCTION_NAME + " function must called with: dw(String expression,String mimeType, Map[String, Map[String, Any]] configurationMap) .")
        }
        val configs = objects(2).asInstanceOf[util.Map[String, util.Map[String, String]]]
        contentType match {
          case Some(module) => execute(message, muleContext, event, objects(0).toString,module,configs)
          case None => throw new InvalidMimeTypeException(objects(1).toString, new JavaLocation(FUNCTION_NAME))
        }
      case _ => throw new IllegalArgumentException(FUNCTION_NAME + " function must called with: dw(String expression) or  dw(String expression,String mimeType) or dw(String expression,String mimeType, Map[String, Map[String, String]] configurationMap) .")
    }
  }

  /**
   * Called with one argument, this runs with JavaModule output and an empty configuration map.
   */
  def execute(message: MuleMessage, muleContext: MuleContext, event: MuleEvent, expression: String, outputModule: Module = JavaModule, configs: util.Map[String, util.Map[String, String]] = new HashMap[String, util.Map[String, String]]()): AnyRef = {
    val configurationAsScala = configs.toMap
    // Each outer key names an input, such as the payload, or "output"; its inner map becomes that
    // entry's reader or writer options.
    val weaveConfigurations = configurationAsScala.map { case (name, entry) =>
      (name -> WeaveInputConfiguration(entry.toMap, None))
    }
    // Only the Java module's writer receives the Mule execution class loader; every other module
    // gets None.
    val writer = outputModule match {
      case _: JavaModule => outputModule.writer(Option(muleContext.getExecutionClassLoader))
      case _ => outputModule.writer(None)
    }
    // The "output" entry, if present, is applied to the writer options.
    MuleWeaveFactory.configure(outputModule.writerOptions, writer, weaveConfigurations.get("output"))
    val variableContext = MuleWeaveFactory.createVariableContext(muleContext, message, event, weaveConfigurations)
    try {
      val payloadReader = MuleWeaveFactory.createPayloadReader(message, muleContext, event, weaveConfigurations.get(WeaveConstants.payload))
      // The script's declared inputs are every context variable name plus payload.
      val engine = MuleWeaveFactory.createExecutable(expression, variableContext.keySet + WeaveConstants.payload)
      val ctx = new DefaultEvaluationContext()
      // Closing after execution is disabled here; the writer is closed in the finally block
      // instead.
      ctx.closeAfterExecution(false)
      engine.write(writer, Map(WeaveConstants.payload -> payloadReader), variableContext, ctx)
      val result = writer.result
      result match {
        // Persisted output is handed back as an input stream over the written data.
        case stream: AutoPersistedOutputStream => stream.getInputStream
        case _ => result.asInstanceOf[AnyRef]
      }
    } catch {
      // Only LocatableException is wrapped with the event and formatted error line; other
      // exceptions propagate unchanged.
      case e: LocatableException =>
        throw WeaveExecutionException(event, e)
    }
    finally {
      IOUtils.closeQuietly(writer)
      message.getPayload match {
        case stream: SeekableStream =>
          // Rewinds a seekable payload so later readers start from its beginning.
          stream.resetStream()
        case _ =>
          message.getPayload
      }
    }
  }
}
