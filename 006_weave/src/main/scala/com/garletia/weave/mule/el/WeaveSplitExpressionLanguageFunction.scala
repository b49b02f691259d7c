/*
 * Implements the split EL function. It runs a Weave expression against the current Mule message,
 * coerces the result to an array and returns a Java iterator that serializes one element at a
 * time. The call picks the output module (Java by default) and per-input configurations from the
 * argument count, and execute builds the variable context, payload reader and engine. The
 * evaluation context stays open after execution and passes to the returned SplitIterator, which
 * closes it when hasNext finds no more elements. If evaluation itself throws, execute closes it
 * instead.
 */
package com.garletia.weave.mule.el

import java.util

import com.garletia.weave.model.{DefaultEvaluationContext, EvaluationContext}
import com.garletia.weave.runtime.exception.InvalidMimeTypeException
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.module.{JavaModule, Module, ModuleManager}
import com.garletia.weave.mule.config.WeaveConstants
import com.garletia.weave.mule.exception.WeaveExecutionException
import com.garletia.weave.mule.utils.MuleWeaveFactory
import com.garletia.weave.mule.WeaveInputConfiguration
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.module.pojo.reader.JavaLocation
import com.garletia.weave.module.reader.{DefaultAutoPersistedOutputStream, SeekableStream}
import com.garletia.weave.module.pojo.writer.{ChildEvaluationContext => ChildExecutionContext}
import org.mule.api.el.{ExpressionLanguageContext, ExpressionLanguageFunction}
import org.mule.api.{MuleContext, MuleEvent, MuleMessage}

class WeaveSplitExpressionLanguageFunction(muleContext: MuleContext) extends ExpressionLanguageFunction {

  val FUNCTION_NAME = "split"

  /**
   * Reads the current event and message from the _muleEvent and _muleMessage context variables.
   * The first argument is always the expression, taken with toString.
   */
  override def call(objects: Array[AnyRef], expressionLanguageContext: ExpressionLanguageContext): AnyRef = {

    val event = expressionLanguageContext.getVariable("_muleEvent").asInstanceOf[MuleEvent]
    val message = expressionLanguageContext.getVariable("_muleMessage").asInstanceOf[MuleMessage]

    objects.length match {
      case 1 =>
        //Default
        execute(message, muleContext, event, objects(0).toString)
      // A second argument is a content type looked up in ModuleManager, and an unknown type raises
      // InvalidMimeTypeException located at the function name.
      case 2 =>
        //Output only
        val moduleOption = ModuleManager.byContentType(objects(1).toString)
        moduleOption match {
          case Some(module) => execute(message, muleContext, event, objects(0).toString, module)
          case None => throw new InvalidMimeTypeException(objects(1).toString, new JavaLocation(FUNCTION_NAME))
        }
      case 3 =>
        val contentType = ModuleManager.byContentType(objects(1).toString)
        objects(2) match {
          // Type arguments are erased at runtime, so any java.util.Map matches here. Its keys name
          // an input or the output, and each value holds that entry's string options.
          case configs: java.util.Map[String, java.util.Map[String, String]] =>
            contentType match {
              case Some(module) => execute(message, muleContext, event, objects(0).toString, module, configs)
              case None => throw new InvalidMimeTypeException(objects(1).toString, new JavaLocation(FUNCTION_NAME))
            }
          case _ => throw new IllegalArgumentException(FUNCTION_NAME + " function must called with: dw(String expression,String mimeType, Map[String, Map[String, Any]] configurationMap) .")
        }
      case _ =>
        throw new IllegalArgumentException(FUNCTION_NAME + " function must called with: dw(String expression) or  dw(String expression,String mimeType) or dw(String expression,String mimeType, Map[String, Map[String, String]] configurationMap) .")
    }
  }

  /**
   * The defaults, the Java output module and an empty configuration map, are what the one-argument
   * form uses.
   */
  def execute(message: MuleMessage, muleContext: MuleContext, event: MuleEvent, expression: String, outputModule: Module = JavaModule, configs: java.util.Map[String, java.util.Map[String, String]] = new util.HashMap()): AnyRef = {
    import scala.collection.JavaConverters._
    val weaveConfigurations = configs.asScala.toMap.map(entry => {
      entry._1 -> new WeaveInputConfiguration(entry._2.asScala.toMap, None)
    })
    val variableContext = MuleWeaveFactory.createVariableContext(muleContext, message, event, weaveConfigurations)
    try {
      val payloadReader = MuleWeaveFactory.createPayloadReader(message, muleContext, event, weaveConfigurations.get(WeaveConstants.payload))
      // The declared inputs are the variable names plus payload, so the expression can refer to
      // any of them.
      val engine = MuleWeaveFactory.createExecutable(expression, variableContext.keySet + WeaveConstants.payload)
      val ctx = new DefaultEvaluationContext()
      // The context must outlive this method, because SplitIterator reads the array lazily through
      // it.
      ctx.closeAfterExecution(false)
      // Coerces the result to an array and evaluates it to its ArraySeq, which is read element by
      // element later.
      val arraySeq: ArraySeq = try {
        val value = engine.execute(Map(
          WeaveConstants.payload -> payloadReader
        ), variableContext, ctx)
        val arrayValue = ArrayType.coerce(value)(ctx)
        arrayValue.evaluate(ctx).asInstanceOf[ArraySeq]
      } catch {
        // No iterator takes ownership when evaluation fails, so the context is closed here before
        // rethrowing.
        case t: Throwable =>
          ctx.close()
          throw t
      }
      // Any entry named output in the configuration map configures the writer for every element.
      new SplitIterator(outputModule, muleContext, arraySeq, ctx, weaveConfigurations.get("output"))
    } catch {
      // Locatable Weave errors are rewrapped together with the Mule event, and other exceptions
      // propagate unchanged.
      case e: LocatableException =>
        throw WeaveExecutionException(event, e)
    } finally {
      // Whether execution succeeded or failed, a seekable payload stream is rewound so that later
      // readers of the payload start from its beginning.
      message.getPayload match {
        case seekable: SeekableStream =>
          seekable.resetStream()
        case _ =>
          message.getPayload
      }
    }
  }
}

/**
 * Java iterator over the evaluated array that writes each element with the output module on
 * demand, all elements sharing the parent evaluation context.
 */
class SplitIterator(outputModule: Module, muleContext: MuleContext, arraySeq: ArraySeq, ctx: EvaluationContext, config: Option[WeaveInputConfiguration]) extends java.util.Iterator[Any] {

  override def next(): Any = {
    if (hasNext()) {
      val value = arraySeq.next()
      // Streamable modules write into an auto-persisted output stream, and the element becomes
      // that stream's InputStream. Other modules are given the Mule execution class loader, and
      // the element becomes the writer's result.
      val inputStream = if (outputModule.streamable) {
        val result = new DefaultAutoPersistedOutputStream()
        val writer = outputModule.writer(Some(result))
        MuleWeaveFactory.configure(outputModule.writerOptions, writer, config)
        // Each element gets its own child context around the writer, closed even when writing
        // throws.
        val childExecutionContext = new ChildExecutionContext(writer, ctx)
        try {
          writer.writeValue(value, childExecutionContext)
        } finally {
          childExecutionContext.close()
        }
        result.getInputStream
      } else {
        val writer = outputModule.writer(Some(muleContext.getExecutionClassLoader))
        MuleWeaveFactory.configure(outputModule.writerOptions, writer, config)
        val childExecutionContext = new ChildExecutionContext(writer, ctx)
        try {
          writer.writeValue(value, childExecutionContext)
        } finally {
          childExecutionContext.close()
        }
        writer.result
      }
      inputStream
    } else {
      // By this point hasNext has already closed the shared context.
      throw new RuntimeException("No more elements in the iterator.")
    }
  }

  /**
   * The shared context is closed only when no element remains, so it ends when the consumer
   * iterates to the end. next calls this too, so a next past the end also closes it.
   */
  override def hasNext(): Boolean = {
    val next = arraySeq.hasNext
    if (!next) {
      ctx.close()
    }
    next
  }

  def remove(): Unit = throw new UnsupportedOperationException("remoe")
}
