// A plain stand-in for the ESB host's API (org.mule.api and its sub-packages), written for this
// project from the calls its plug-in makes. It is not the host: it holds only the members the
// plug-in calls, with a context and registry that keep objects in memory.
package org.mule.api {

  import java.util

  import org.mule.api.config.MuleConfiguration
  import org.mule.api.construct.FlowConstruct
  import org.mule.api.el.ExpressionLanguage
  import org.mule.api.registry.MuleRegistry
  import org.mule.api.transformer.DataType
  import org.mule.api.transport.PropertyScope
  import org.mule.config.i18n.Message

  /**
   * Declares the host API members the plug-in uses as bare traits and small classes: context,
   * event, message, exceptions, configuration, flows, processors, data types, transformers,
   * property scopes, expression-language extension points and debugger types. Only MuleRegistry
   * keeps state, in an insertion-ordered map of objects by name.
   */
  trait MuleContext {
    def getExecutionClassLoader: ClassLoader

    def getRegistry: MuleRegistry

    def getExpressionLanguage: ExpressionLanguage

    def getConfiguration: MuleConfiguration
  }

  trait MuleEvent {
    def getMessage: MuleMessage

    def getFlowConstruct: FlowConstruct

    def getMuleContext: MuleContext
  }

  trait MuleMessage {
    def getPayload: AnyRef

    def setPayload(payload: Any, dataType: DataType[_]): Unit

    def getDataType: DataType[_]

    def getEncoding(): String

    def getProperty(name: String, scope: PropertyScope): AnyRef

    def getPropertyDataType(name: String, scope: PropertyScope): DataType[_]

    def getPropertyNames(scope: PropertyScope): util.Set[String]

    def setProperty(name: String, value: Any, scope: PropertyScope): Unit

    def setProperty(name: String, value: Any, scope: PropertyScope, dataType: DataType[_]): Unit

    def getInvocationProperty[T](name: String): T

    def getInvocationPropertyNames: util.Set[String]

    def setInvocationProperty(name: String, value: Any): Unit

    def getMessageRootId: String

    def setMessageRootId(id: String): Unit
  }

  trait MuleMessageCollection extends MuleMessage {
    def getMessagesAsArray: Array[MuleMessage]
  }

  class MuleException(message: String, cause: Throwable) extends Exception(message, cause)

  class DefaultMuleException(message: String) extends MuleException(message, null)

  class MessagingException(message: Message, event: MuleEvent) extends MuleException(message.getMessage, null) {
    def getEvent: MuleEvent = event
  }

}

package org.mule.api.config {

  trait MuleConfiguration {
    def getId: String

    def getDefaultEncoding: String
  }

}

package org.mule.api.context {

  import org.mule.api.MuleContext

  trait MuleContextAware {
    def setMuleContext(muleContext: MuleContext): Unit
  }

}

package org.mule.api.construct {

  import org.mule.api.MuleContext

  trait FlowConstruct {
    def getName: String

    def getMuleContext: MuleContext
  }

}

package org.mule.api.processor {

  import org.mule.api.MuleEvent

  trait MessageProcessor {
    def process(event: MuleEvent): MuleEvent
  }

}

package org.mule.api.registry {

  import org.mule.api.transformer.{DataType, Transformer}

  /** Objects registered by name; transformers are found by the source and target classes they join. */
  class MuleRegistry {
    private val objects = new java.util.LinkedHashMap[String, AnyRef]()

    def registerObject(name: String, value: AnyRef): Unit = objects.put(name, value)

    def get[T](name: String): T = objects.get(name).asInstanceOf[T]

    def lookupObject[T](clazz: Class[T]): T = {
      import scala.collection.JavaConverters._
      objects.values().asScala.find(clazz.isInstance).orNull.asInstanceOf[T]
    }

    def lookupTransformer(source: DataType[_], target: DataType[_]): Transformer = {
      import scala.collection.JavaConverters._
      objects.values().asScala.collectFirst {
        // Picks the first registered transformer whose classes fit, in registration order, and
        // gives null when none fits, where the host's registry throws a TransformerException.
        case t: Transformer if t.getSourceType.isAssignableFrom(source.getType) && target.getType.isAssignableFrom(t.getReturnType) => t
      }.orNull
    }
  }

}

package org.mule.api.transformer {

  /** The Java class of a value with its mime type and encoding. */
  trait DataType[T] {
    def getType: Class[T]

    def getMimeType: String

    def setMimeType(mimeType: String): Unit

    def getEncoding(): String

    def setEncoding(encoding: String): Unit
  }

  trait Transformer {
    def getSourceType: Class[_]

    def getReturnType: Class[_]

    def transform(source: Any): AnyRef

    def transform(source: Any, encoding: String): AnyRef
  }

}

package org.mule.api.transport {

  import java.io.OutputStream

  import org.mule.api.MuleEvent

  trait OutputHandler {
    def write(event: MuleEvent, out: OutputStream): Unit
  }

  class PropertyScope private (val name: String) {
    override def toString: String = name
  }

  object PropertyScope {
    val INVOCATION = new PropertyScope("invocation")
    val SESSION = new PropertyScope("session")
    val INBOUND = new PropertyScope("inbound")
    val OUTBOUND = new PropertyScope("outbound")
  }

}

package org.mule.api.el {

  trait ExpressionLanguage

  /** The variables of one evaluation, and the functions an extension declares to it. */
  trait ExpressionLanguageContext {
    def getVariable[T](name: String): T

    def declareFunction(name: String, function: ExpressionLanguageFunction): Unit
  }

  trait ExpressionLanguageFunction {
    def call(params: Array[AnyRef], context: ExpressionLanguageContext): AnyRef
  }

  trait ExpressionLanguageExtension {
    def configureContext(context: ExpressionLanguageContext): Unit
  }

}

package org.mule.api.debug {

  import java.util

  import org.mule.api.MuleEvent

  class FieldDebugInfo[T](val name: String, val typeName: String, val value: T) {
    def getName: String = name

    def getType: String = typeName

    def getValue: T = value
  }

  object FieldDebugInfoFactory {
    /** The value is a simple value or a list of the fields below this one. */
    def createFieldDebugInfo(name: String, typeName: String, value: Any): FieldDebugInfo[Any] = new FieldDebugInfo[Any](name, typeName, value)
  }

  class DebuggerFrame(val variables: util.List[FieldDebugInfo[_]], val name: String)

  trait Breakpoint {
    def getLocation: String
  }

  trait BreakpointManager {
    def addBreakpoint(breakpoint: Breakpoint): Boolean

    def removeBreakpoint(breakpoint: Breakpoint): Boolean
  }

  trait ExecutionManager {
    def resume(): Unit

    def nextStep(): Unit

    def stepIn(): Unit

    def runToLocation(location: String): Unit
  }

  trait DebuggingSession {
    def getBreakpointManager(): BreakpointManager

    def getExecutionManager(): ExecutionManager
  }

  /** Told by a debugging session when a script begins, pauses and ends. */
  trait DebuggerCallback {
    def onExecutionBegun(event: MuleEvent): Unit

    def onExecutionPaused(event: MuleEvent, frames: util.List[DebuggerFrame], location: String): Unit

    def onExecutionEnded(event: MuleEvent): Unit
  }

}
