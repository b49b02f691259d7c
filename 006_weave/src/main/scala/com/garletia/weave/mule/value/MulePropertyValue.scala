/*
 * Exposes one Mule message property as a lazily parsed value. On first use, propertyValue looks
 * the property up in the given scope and picks a mime type and an encoding. It then parses the
 * property through a reader from MuleWeaveFactory. A null or NullPayload property becomes
 * NullValue with no reader. materialize returns the wrapper itself, so parsing still waits for
 * value.
 */
package com.garletia.weave.mule.value

import java.nio.charset.Charset

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values._
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import com.garletia.weave.module.{JavaModule, ModuleManager}
import com.garletia.weave.mule.WeaveInputConfiguration
import com.garletia.weave.mule.utils.MuleWeaveFactory
import com.garletia.weave.parser.location.Location
import com.garletia.weave.module.reader.Reader
import org.mule.api.transport.PropertyScope
import org.mule.api.{MuleContext, MuleEvent, MuleMessage}
import org.mule.transport.NullPayload

import scala.collection.JavaConversions._

class MulePropertyValue(propName: String,
                        scope: PropertyScope,
                        properties: Option[WeaveInputConfiguration],
                        loc: Location,
                        muleMessage: MuleMessage,
                        context : MuleContext,
                        muleEvent: MuleEvent) extends DelegateAnyValue {

  /**
   * Lazy, so the property is fetched and parsed at most once per instance; the reader is kept
   * beside the result so an evaluation context can close it.
   */
  lazy val propertyValue : (Value[_], Option[Reader]) = {
    val property = muleMessage.getProperty(propName, scope)
    if (property == null || property == NullPayload.getInstance) {
      (NullValue, None)
    }
    else {


      val propertyDataType = muleMessage.getPropertyDataType(propName, scope)
      // A mime type set in the input configuration overrides the one Mule records for the
      // property; the property's own type applies when there is no configuration or it sets no
      // mime type.
      val mimeType = if(properties.isDefined) {
        if(properties.get.mimeType.isDefined) {
          properties.get.mimeType.get
        }
        else {
          propertyDataType.getMimeType
        }
      } else {
        propertyDataType.getMimeType
      }

      val contentType = ModuleManager.byContentType(mimeType)
      // A content type with no registered module is read as plain Java objects.
      val module = contentType.getOrElse(JavaModule)
      // A property with no encoding of its own falls back to the message encoding.
      val encoding = Option(propertyDataType.getEncoding).getOrElse(muleMessage.getEncoding)

      val reader = MuleWeaveFactory.createReader(property, Charset.forName(encoding), module, context, muleEvent, properties)
      (reader.root(location.locationString), Some(reader))
    }
  }

  override def value(implicit ctx: EvaluationContext): Value[_] = {
    val (value, readerMaybe) = propertyValue
    // The reader is registered on every call, not only on the call that parsed it.
    readerMaybe.foreach(reader => ctx.registerCloseable(reader))
    value
  }

  override def location(): Location = this.loc

  override def materialize(implicit ctx: EvaluationContext): Value[_] = this
}
