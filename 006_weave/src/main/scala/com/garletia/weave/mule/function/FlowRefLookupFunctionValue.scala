/*
 * Exposes a two-argument Weave function that runs a named Mule flow with a given payload and reads
 * the flow's reply back as a Weave value. The constructor reads the property names of the calling
 * message, and the lazy lists fetch their values the first time createMuleEvent copies them onto a
 * new request event. call checks the argument count, coerces the first argument to a flow name and
 * converts the second to Java. It then runs the flow with its own event set in RequestContext and
 * picks a reader module from the reply's MIME type.
 */
package com.garletia.weave.mule.function

import java.nio.charset.Charset

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.ast.WeaveLocationCapable
import com.garletia.weave.runtime.exception.{InvalidFlowNameException, NotEnoughArgumentsException, TooManyArgumentsException}
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, Value}
import com.garletia.weave.module.{JavaModule, ModuleManager}
import com.garletia.weave.mule.utils.MuleWeaveFactory
import org.mule.construct.Flow
import org.mule.{DefaultMuleEvent, DefaultMuleMessage, MessageExchangePattern, RequestContext}
import org.mule.api.{MuleContext, MuleEvent, MuleException, MuleMessage}
import org.mule.api.transport.PropertyScope
import org.mule.client.DefaultLocalMuleClient.MuleClientFlowConstruct
import org.mule.transformer.types.DataTypeFactory
import org.mule.transport.NullPayload

import scala.collection.JavaConversions._

class FlowRefLookupFunctionValue(val context: MuleContext, previousMessage: MuleMessage) extends FunctionValue with EmptyLocationCapable {

  /**
   * Names are read once here; the matching values are fetched only when invocationProperties is
   * first used.
   */
  val invocationPropertyNames = previousMessage.getInvocationPropertyNames

  lazy val invocationProperties = invocationPropertyNames.toList.map { propName =>
    (propName, previousMessage.getInvocationProperty(propName))
  }

  val sessionPropertyNames = previousMessage.getPropertyNames(PropertyScope.SESSION)

  lazy val sessionProperties = sessionPropertyNames.toList.map { propName =>
    (propName, previousMessage.getProperty(propName, PropertyScope.SESSION))
  }

  val inboundPropertyNames = previousMessage.getPropertyNames(PropertyScope.INBOUND)

  lazy val inboundProperties = inboundPropertyNames.toList.map { propName =>
    (propName, previousMessage.getProperty(propName, PropertyScope.INBOUND))
  }

  def createMuleMessage = {
    // The payload starts as null, and call replaces it before the flow runs; the root id ties the
    // new message to the caller's.
    val muleMessage = new DefaultMuleMessage(null, context)
    muleMessage.setMessageRootId(previousMessage.getMessageRootId)
    muleMessage
  }

  def createMuleEvent(message: MuleMessage): MuleEvent = {
    val event = new DefaultMuleEvent(message, MessageExchangePattern.REQUEST_RESPONSE, new MuleClientFlowConstruct(context))
    // Invocation, session and inbound properties of the previous message are copied onto the fresh
    // message, each in its own scope.
    for (property <- invocationProperties) event.getMessage.setInvocationProperty(property._1, property._2)
    for (property <- sessionProperties) event.getMessage.setProperty(property._1, property._2, PropertyScope.SESSION)
    for (property <- inboundProperties) event.getMessage.setProperty(property._1, property._2, PropertyScope.INBOUND)
    event
  }


  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    // Exactly two arguments are accepted; with three, the error points at the third argument's
    // location, index 2.
    if (args.size > parameters.size) {
      throw new TooManyArgumentsException(args(parameters().size).asInstanceOf[LocationCapable].location(), args.size, parameters)
    }
    else if (args.size < parameters.size) {
      throw new NotEnoughArgumentsException(this.location(), args.length, parameters)
    }

    val flowName = StringType.coerce(args(0)).evaluate
    val result = toJava(context.getExecutionClassLoader, this, ctx, args(1))

    val flow = context.getRegistry.get(flowName).asInstanceOf[Flow]
    // A name not found in the registry gives null, reported at the flow-name argument's location.
    if (flow == null) {
      throw new InvalidFlowNameException(args(0).asInstanceOf[LocationCapable].location(), flowName)
    }

    val muleMessage = createMuleMessage
    // The caller's event is saved so the finally block can restore it even when the flow throws.
    val oldEvent = RequestContext.getEvent
    try {
      val requestEvent = createMuleEvent(muleMessage)
      // A null Java value becomes NullPayload, so getClass has an object to describe the data
      // type.
      val value = if (result == null) NullPayload.getInstance else result
      requestEvent.getMessage.setPayload(value, DataTypeFactory.create(value.getClass))
      RequestContext.setEvent(requestEvent)
      val flowRefResult = flow.process(requestEvent)
      val messageDataType = flowRefResult.getMessage.getDataType
      val mimeType = messageDataType.getMimeType
      val contentType = ModuleManager.byContentType(mimeType)
      // If the reply carries no encoding, the new message's encoding is used; an unknown MIME type
      // falls back to JavaModule.
      val encoding = Option(messageDataType.getEncoding).getOrElse(muleMessage.getEncoding())
      val module = contentType.getOrElse(JavaModule)
      val javaReader = MuleWeaveFactory.createReader(flowRefResult.getMessage.getPayload, Charset.forName(encoding), module, this.context, flowRefResult)
      javaReader.root(this.location().locationString)
    } catch {
      // Only MuleException is wrapped with the flow name; other exceptions pass through unchanged.
      case e: MuleException =>
        throw new RuntimeException(s"Exception while executing flowRef $flowName", e)
    }
    finally {
      RequestContext.setEvent(oldEvent)
    }
  }

  /**
    * Parameters of the function
    */
  override def parameters(): Seq[FunctionParameter] = Seq(FunctionParameter("flowName"), FunctionParameter("payload"))

}
