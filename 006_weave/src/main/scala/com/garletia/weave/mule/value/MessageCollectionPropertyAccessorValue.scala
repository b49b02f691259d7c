/*
 * Presents the properties of each message in a Mule message collection, for one property scope, as
 * an array value. Each element is a lazily built per-message property object, and evaluation wraps
 * that sequence in an ArraySeq.
 */
package com.garletia.weave.mule.value

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values._
import com.garletia.weave.mule.WeaveInputConfiguration
import com.garletia.weave.module.pojo.reader.JavaLocation
import org.mule.api.transport.PropertyScope
import org.mule.api.{MuleContext, MuleEvent, MuleMessageCollection}

import scala.collection.immutable.HashMap

class MessageCollectionPropertyAccessorValue(val scope: PropertyScope,
                                             val location: JavaLocation,
                                             val muleMessageCollection: MuleMessageCollection,
                                             val context: MuleContext,
                                             muleEvent: MuleEvent)
  extends ArrayValue {

  /**
   * Built once, on first access. The message at index 2 gets location.child(2). Every element gets
   * an empty input configuration map, so no per-property configuration is found for collection
   * members.
   */
  lazy val propertyValues: Seq[Value[_]] = muleMessageCollection.getMessagesAsArray.zipWithIndex.map {
    case (message, index) =>
      new MulePropertyAccessorValue(
        scope,
        new HashMap[String, WeaveInputConfiguration](),
        location.child(index),
        message, context, muleEvent)
  }

  /**
    * This method must be implemented to actually retrieve the corresponding value
    */
  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = ArraySeq(propertyValues)
}
