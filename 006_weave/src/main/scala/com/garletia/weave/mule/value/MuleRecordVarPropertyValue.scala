/*
 * Presents the variables of the batch record held in the BATCH_RECORD invocation property as one
 * object value. Each record variable becomes a key-value pair whose key and location both use the
 * variable name, and whose value wraps the raw Java object. With no record present the object is
 * empty.
 */
package com.garletia.weave.mule.value

import com.garletia.module.batch.record.Record
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.values.{KeyValuePairValue, ObjectValue, Value}
import com.garletia.weave.parser.location.Location
import com.garletia.weave.module.pojo.reader.{JavaLocation, JavaValue}
import org.mule.api.{MuleContext, MuleMessage}

import scala.collection.JavaConversions._

class MuleRecordVarPropertyValue(muleMessage: MuleMessage,
                                 context: MuleContext,
                                 val location: JavaLocation) extends ObjectValue {

  lazy val value : List[KeyValuePairValue] = {

    // A null invocation property becomes None, which yields an empty pair list.
    Option[Record](muleMessage.getInvocationProperty("BATCH_RECORD")) match {
      case Some(record) => {
        for (propName <- record.getVariablesKeySet) yield {
          new MuleRecordVarKeyValuePair(propName, record.getVariable(propName), propName)
        }
      }.toList
      case None => Nil
    }
}

  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = ObjectSeq(value)
}

class MuleRecordVarKeyValuePair(name: String, javaValue: AnyRef, loc: String) extends KeyValuePairValue {

  /**
   * Lazy, so the Java value is wrapped only when the pair is first read.
   */
  lazy val value: Value[_] = JavaValue(javaValue, () => loc)

  override def evaluate(implicit ctx: EvaluationContext): KeyValuePair = new KeyValuePair(new MulePropertyNameKey(name, new JavaLocation(loc)), value)

  override def location(): Location = new JavaLocation(loc)
}
