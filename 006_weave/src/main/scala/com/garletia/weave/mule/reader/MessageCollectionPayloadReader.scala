/*
 * Presents a Mule message collection as one array value. Each message gets its own payload reader,
 * and the array's elements are those readers' "payload" roots, read on first use.
 */
package com.garletia.weave.mule.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.module.NoConfigurationReaderWriter
import com.garletia.weave.mule.utils.MuleWeaveFactory
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.parser.location.Location
import com.garletia.weave.module.reader.Reader
import com.garletia.weave.module.pojo.reader.JavaLocation
import org.mule.api.{MuleContext, MuleEvent, MuleMessageCollection}

import scala.util.Try

class MessageCollectionPayloadReader(muleMessageCollection: MuleMessageCollection, muleContext: MuleContext, event: MuleEvent) extends Reader with NoConfigurationReaderWriter {

  override def root(name: String): Value[_] = {
    new PayloadArrayValue(readers)
  }

  /**
   * Built once, in message order, and shared by every array that root returns, so close reaches
   * the same readers.
   */
  lazy val readers: Seq[Reader] = muleMessageCollection.getMessagesAsArray.map { message =>
    MuleWeaveFactory.createPayloadReader(message, muleContext, event, None)
  }

  override def close(): Unit = {
    // Try keeps one failing close from stopping the rest.
    readers.foreach(reader => Try(reader.close()))
  }

}

class PayloadArrayValue(readers: Seq[Reader]) extends ArrayValue {

  /**
   * Resolved once on first access, one element per reader.
   */
  lazy val values: Seq[Value[_]] = readers.map { reader =>
    reader.root("payload")
  }

  override def location(): Location = new JavaLocation("payload")

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = ArraySeq(values)
}
