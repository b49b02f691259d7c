/*
 * Exposes the properties of one Mule message in a single scope as an object value keyed by
 * property name. MulePropertyAccessorValue lists the scope's names once, lazily, and pairs each
 * name with a MulePropertyValue. MulePropertyKeyValuePair and MulePropertyNameKey turn each name
 * into a key-value pair with an unqualified key.
 */
package com.garletia.weave.mule.value

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure._
import com.garletia.weave.model.values._
import com.garletia.weave.mule.WeaveInputConfiguration
import com.garletia.weave.mule.config.WeaveConstants
import com.garletia.weave.parser.location.Location
import com.garletia.weave.module.pojo.reader.JavaLocation
import org.mule.api.transport.PropertyScope
import org.mule.api.{MuleContext, MuleEvent, MuleMessage}

import scala.collection.JavaConversions._

class MulePropertyAccessorValue(scope: PropertyScope,
                                inputConfiguration: Map[String, WeaveInputConfiguration],
                                val location: JavaLocation,
                                muleMessage: MuleMessage,
                                context: MuleContext,
                                muleEvent: MuleEvent)
    extends ObjectValue {

  /**
   * Maps a scope to the prefix used in configuration keys. Any other scope yields an empty string,
   * so its lookup key starts with a bare colon.
   */
  def getPrefix(scope: PropertyScope): String = {

    scope match {
      case PropertyScope.INVOCATION => WeaveConstants.flowvar
      case PropertyScope.SESSION    => WeaveConstants.sessionvar
      case PropertyScope.INBOUND    => WeaveConstants.inboundproperty
      case PropertyScope.OUTBOUND   => WeaveConstants.outboundproperty
      case _                        => ""
    }
  }

  /**
   * Computed on first access and reused afterwards. The key pair and the property value share the
   * name's child location.
   */
  lazy val value: List[KeyValuePairValue] = muleMessage.getPropertyNames(scope).toList.map { name =>
    val location1 = location.child(name)
    val value = new MulePropertyValue(name,
                                      scope,
                                      inputConfiguration.get(getPrefix(scope) + ":" + name),
                                      location1,
                                      muleMessage,
                                      context,
                                      muleEvent)
    new MulePropertyKeyValuePair(name, value, location1)
  }

  /**
    * This method must be implemented to actually retrieve the corresponding value
    */
  override def evaluate(implicit ctx: EvaluationContext): T = ObjectSeq(value)
}

class MulePropertyKeyValuePair(name: String, value: Value[_], val location: Location) extends KeyValuePairValue {

  /**
    * This method must be implemented to actually retrieve the corresponding value
    */
  override def evaluate(implicit ctx: EvaluationContext): T =
    new KeyValuePair(new MulePropertyNameKey(name, location), value)
}

class MulePropertyNameKey(name: String, val location: Location) extends KeyValue {

  /**
    * This method must be implemented to actually retrieve the corresponding value
    */
  override def evaluate(implicit ctx: EvaluationContext): T = new QualifiedName(name, None)
}
