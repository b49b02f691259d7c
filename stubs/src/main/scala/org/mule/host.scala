// A plain stand-in for the ESB host's core classes (org.mule), written for this project from
// the calls its plug-in makes. It is not the host: it only holds a message, an event and the
// thread's current event so that the plug-in's code can run.
package org.mule

import java.util
import javax.xml.namespace.QName

import org.mule.api.construct.FlowConstruct
import org.mule.api.transformer.DataType
import org.mule.api.transport.PropertyScope
import org.mule.api.{MuleContext, MuleEvent, MuleMessage}
import org.mule.transformer.types.DataTypeFactory

class AbstractAnnotatedObject {
  private var annotations: util.Map[QName, AnyRef] = new util.HashMap[QName, AnyRef]()

  def getAnnotations: util.Map[QName, AnyRef] = annotations

  def setAnnotations(annotations: util.Map[QName, AnyRef]): Unit = this.annotations = annotations
}

class DefaultMuleMessage(payload: AnyRef, muleContext: MuleContext) extends MuleMessage {
  private var current: AnyRef = payload
  private var dataType: DataType[_] = DataTypeFactory.createFromObject(payload)
  private var rootId: String = util.UUID.randomUUID().toString
  private val scopes = Map(PropertyScope.INVOCATION -> new Scoped, PropertyScope.SESSION -> new Scoped,
    PropertyScope.INBOUND -> new Scoped, PropertyScope.OUTBOUND -> new Scoped)

  private class Scoped {
    val values = new util.LinkedHashMap[String, AnyRef]()
    val dataTypes = new util.HashMap[String, DataType[_]]()
  }

  def getPayload: AnyRef = current

  def setPayload(payload: Any, dataType: DataType[_]): Unit = {
    current = payload.asInstanceOf[AnyRef]
    this.dataType = dataType
  }

  def getDataType: DataType[_] = dataType

  def getEncoding(): String = Option(dataType.getEncoding).getOrElse(muleContext.getConfiguration.getDefaultEncoding)

  def getProperty(name: String, scope: PropertyScope): AnyRef = scopes(scope).values.get(name)

  def getPropertyDataType(name: String, scope: PropertyScope): DataType[_] = scopes(scope).dataTypes.get(name)

  def getPropertyNames(scope: PropertyScope): util.Set[String] = scopes(scope).values.keySet()

  def setProperty(name: String, value: Any, scope: PropertyScope): Unit =
    setProperty(name, value, scope, DataTypeFactory.createFromObject(value))

  def setProperty(name: String, value: Any, scope: PropertyScope, dataType: DataType[_]): Unit = {
    scopes(scope).values.put(name, value.asInstanceOf[AnyRef])
    scopes(scope).dataTypes.put(name, dataType)
  }

  def getInvocationProperty[T](name: String): T = getProperty(name, PropertyScope.INVOCATION).asInstanceOf[T]

  def getInvocationPropertyNames: util.Set[String] = getPropertyNames(PropertyScope.INVOCATION)

  def setInvocationProperty(name: String, value: Any): Unit = setProperty(name, value, PropertyScope.INVOCATION)

  def getMessageRootId: String = rootId

  def setMessageRootId(id: String): Unit = rootId = id
}

class DefaultMuleEvent(message: MuleMessage, exchangePattern: MessageExchangePattern, flowConstruct: FlowConstruct) extends MuleEvent {
  def getMessage: MuleMessage = message

  def getFlowConstruct: FlowConstruct = flowConstruct

  def getMuleContext: MuleContext = flowConstruct.getMuleContext
}

class MessageExchangePattern private (val name: String)

object MessageExchangePattern {
  val ONE_WAY = new MessageExchangePattern("one-way")
  val REQUEST_RESPONSE = new MessageExchangePattern("request-response")
}

/** The event of the message being processed on this thread. */
object RequestContext {
  private val current = new ThreadLocal[MuleEvent]

  def getEvent: MuleEvent = current.get()

  def setEvent(event: MuleEvent): MuleEvent = {
    current.set(event)
    event
  }
}

/** A context that keeps its registry, configuration and expression language in memory. */
class DefaultMuleContext(id: String) extends MuleContext {
  private val registry = new org.mule.api.registry.MuleRegistry
  private val expressionLanguage = new org.mule.el.mvel.MVELExpressionLanguage(this)
  private val configuration = new org.mule.api.config.MuleConfiguration {
    def getId: String = id

    // The default encoding is fixed at UTF-8 in this stub, whereas the host's configuration lets
    // another default encoding be set.
    def getDefaultEncoding: String = "UTF-8"
  }

  def getExecutionClassLoader: ClassLoader = getClass.getClassLoader

  def getRegistry: org.mule.api.registry.MuleRegistry = registry

  def getExpressionLanguage: org.mule.api.el.ExpressionLanguage = expressionLanguage

  def getConfiguration: org.mule.api.config.MuleConfiguration = configuration
}
