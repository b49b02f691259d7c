package com.garletia.weave.mule

import java.util

import com.garletia.weave.mule.config.WeaveConstants
import com.garletia.weave.mule.exception.WeaveExecutionException
import com.garletia.weave.mule.reader.ReusableReader
import com.garletia.weave.mule.utils.MuleWeaveFactory
import com.garletia.weave.parser.exception.LocatableException
import org.mule.AbstractAnnotatedObject
import org.mule.api.MuleEvent
import org.mule.api.processor.MessageProcessor
import org.mule.api.transport.PropertyScope

import scala.collection.JavaConverters._

/**
 * The transform-message processor. Each transform is a script keyed by its target: "payload:",
 * "flowVar:name", "sessionVar:name" or "property:name" (an outbound property). Every script reads
 * the message as it came in, through the input configurations keyed the same way; the results are
 * set once all have run.
 */
class WeaveMessageProcessor(mode: String) extends AbstractAnnotatedObject with MessageProcessor {

  private var inputConfiguration: Map[String, WeaveInputConfiguration] = Map()
  private var transforms: Seq[(String, String)] = Seq()

  /**
   * Chosen by the mode; a debugger replaces it with a DebugWeaveExecutorStrategy.
   */
  var executorStrategy: WeaveExecutorStrategy =
    if (mode == WeaveConstants.deferred_mode) new DeferredWeaveExecutorStrategy else new ImmediateWeaveExecutorStrategy

  def setInputConfiguration(inputConfiguration: util.Map[String, WeaveInputConfiguration]): Unit = {
    // The payload's configuration is the one MuleWeaveFactory reads under "payload".
    this.inputConfiguration = inputConfiguration.asScala.toMap.map {
      case (key, config) => (if (new MessageTarget(key).scope == WeaveConstants.payload) WeaveConstants.payload else key) -> config
    }
  }

  def setTransforms(transforms: util.Map[String, String]): Unit = {
    this.transforms = transforms.asScala.toSeq
  }

  override def process(event: MuleEvent): MuleEvent = {
    val message = event.getMessage
    val muleContext = event.getMuleContext
    val variableContext = MuleWeaveFactory.createVariableContext(muleContext, message, event, inputConfiguration)
    // One payload reader serves every transform and is closed when the last one closes it.
    val payloadReader = new ReusableReader(MuleWeaveFactory.createPayloadReader(message, muleContext, event, inputConfiguration.get(WeaveConstants.payload)), transforms.size)
    val results = transforms.map {
      case (target, script) =>
        val executable = MuleWeaveFactory.createExecutable(script, variableContext.keySet + WeaveConstants.payload)
        try {
          new MessageTarget(target) -> executorStrategy.execute(event, executable, Map(WeaveConstants.payload -> payloadReader), variableContext, muleContext.getConfiguration.getDefaultEncoding)
        } catch {
          case e: LocatableException => throw WeaveExecutionException(event, e)
        }
    }
    results.foreach {
      case (target, result) if target.scope == WeaveConstants.payload =>
        message.setPayload(result.result, result.dataType)
      case (target, result) =>
        val property = result.getResultForProperty(muleContext)
        message.setProperty(target.propertyName.get, property.result, WeaveMessageProcessor.scopes(target.scope), property.dataType)
    }
    event
  }
}

object WeaveMessageProcessor {
  val scopes: Map[String, PropertyScope] = Map(
    WeaveConstants.flowvar -> PropertyScope.INVOCATION,
    WeaveConstants.sessionvar -> PropertyScope.SESSION,
    WeaveConstants.property -> PropertyScope.OUTBOUND)
}
