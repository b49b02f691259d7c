// A plain stand-in for the ESB host's flows, data types, payloads and transformers (org.mule.construct,
// org.mule.client, org.mule.transformer.types, org.mule.transport, org.mule.el.datetime,
// org.mule.module.xml.transformer), written for this project from the calls its plug-in makes. It is
// not the host.
package org.mule.construct {

  import org.mule.api.construct.FlowConstruct
  import org.mule.api.processor.MessageProcessor
  import org.mule.api.{MuleContext, MuleEvent}

  /** A named flow: its message processors run in order, each on the event the one before returned. */
  class Flow(name: String, muleContext: MuleContext, processors: MessageProcessor*) extends FlowConstruct {
    def getName: String = name

    def getMuleContext: MuleContext = muleContext

    def process(event: MuleEvent): MuleEvent = processors.foldLeft(event)((current, processor) => processor.process(current))
  }

}

package org.mule.client {

  import org.mule.api.MuleContext
  import org.mule.api.construct.FlowConstruct

  object DefaultLocalMuleClient {

    /** The flow construct of events that a client sends. */
    class MuleClientFlowConstruct(muleContext: MuleContext) extends FlowConstruct {
      def getName: String = "MuleClient"

      def getMuleContext: MuleContext = muleContext
    }

  }

}

package org.mule.transformer.types {

  import org.mule.api.transformer.DataType

  class SimpleDataType[T](javaType: Class[T], private var mimeType: String) extends DataType[T] {
    private var encoding: String = _

    def getType: Class[T] = javaType

    def getMimeType: String = mimeType

    def setMimeType(mimeType: String): Unit = this.mimeType = mimeType

    def getEncoding(): String = encoding

    def setEncoding(encoding: String): Unit = this.encoding = encoding

    override def toString: String = s"SimpleDataType{type=${javaType.getName}, mimeType='$mimeType', encoding='$encoding'}"
  }

  object DataTypeFactory {
    def create[T](javaType: Class[T]): DataType[T] = create(javaType, "*/*")

    def create[T](javaType: Class[T], mimeType: String): DataType[T] = new SimpleDataType(javaType, mimeType)

    def createFromObject(value: Any): DataType[_] = create(if (value == null) classOf[AnyRef] else value.getClass)
  }

}

package org.mule.transport {

  /** The payload of a message that has none. */
  class NullPayload private () extends Serializable {
    override def toString: String = "{NullPayload}"
  }

  object NullPayload {
    private val instance = new NullPayload

    def getInstance: NullPayload = instance
  }

}

package org.mule.el.datetime {

  import java.util.Calendar

  class DateTime(calendar: Calendar) {
    def toCalendar: Calendar = calendar
  }

}

package org.mule.module.xml.transformer {

  /** Turns an XML stream reader into an output handler; the host registers one. */
  abstract class XmlToOutputHandler {
    def transform(source: Any): AnyRef
  }

}
