// A plain stand-in for the ESB host's event metadata (the types of an event's payload, attributes
// and variables) and its builder, not the real thing: only the members the expression language
// (012) and its host example call.
package org.mule.metadata.message

import java.util.Optional
import javax.xml.namespace.QName

import org.mule.metadata.api.model.{MetadataFormat, MetadataType, ObjectFieldType, ObjectKeyType, ObjectType}

class MessageMetadataType(payload: Option[MetadataType], attributes: Option[MetadataType]) {
  def getPayloadType: Optional[MetadataType] = payload.map(Optional.of[MetadataType]).getOrElse(Optional.empty[MetadataType]())

  def getAttributesType: Optional[MetadataType] = attributes.map(Optional.of[MetadataType]).getOrElse(Optional.empty[MetadataType]())
}

class MuleEventMetadataType(message: MessageMetadataType, variables: ObjectType) {
  def getMessageType: MessageMetadataType = message

  def getVariables: ObjectType = variables
}

class MessageMetadataTypeBuilder {
  private[message] var payload: Option[MetadataType] = None
  private[message] var attributes: Option[MetadataType] = None

  def payload(payloadType: MetadataType): MessageMetadataTypeBuilder = { payload = Some(payloadType); this }

  def attributes(attributesType: MetadataType): MessageMetadataTypeBuilder = { attributes = Some(attributesType); this }
}

class MuleEventMetadataTypeBuilder {
  private val messageBuilder = new MessageMetadataTypeBuilder
  private var variables = Vector[(String, MetadataType)]()

  def message(): MessageMetadataTypeBuilder = messageBuilder

  def addVariable(name: String, variableType: MetadataType): MuleEventMetadataTypeBuilder = { variables :+= name -> variableType; this }

  def build(): MuleEventMetadataType = new MuleEventMetadataType(
    new MessageMetadataType(messageBuilder.payload, messageBuilder.attributes),
    ObjectType(MetadataFormat.JAVA, variables.map { case (name, t) => ObjectFieldType(ObjectKeyType(new QName(name), Nil), t, isRequired = true) }))
}
