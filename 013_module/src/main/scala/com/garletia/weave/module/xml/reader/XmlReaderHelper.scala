/*
 * Shapes element content into values: text becomes either a CDATA value or an unescaped string,
 * and mixed content gets a text field.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.UnknownLocationCapable
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.values.{KeyValue, KeyValuePairValue, ObjectValue, StringValue}
import com.garletia.weave.module.xml.writer.{XmlCDataValue, XmlWriter}
import org.apache.commons.lang3.StringEscapeUtils

object XmlReaderHelper {

  /**
   * Whitespace-only text is dropped, so the children come back as they are. Otherwise the text
   * field is placed first, ahead of the children.
   */
  def createObjectSeqWithText(objectValue: XmlObjectValue, text: String, isCdata:Boolean)(implicit ctx: EvaluationContext): ObjectValue = {
    if (text.trim.isEmpty) {
      objectValue
    }
    else {
      val textField = createTextField(text, isCdata)
      val objectSeq = objectValue.evaluate
      ObjectValue(Seq(textField).iterator ++ objectSeq, UnknownLocationCapable)
    }
  }

  /**
   * The text is stored under the writer's text field name, so it can be written back as element
   * text.
   */
  def createTextField(text: String, isCdata: Boolean): KeyValuePairValue = {
    KeyValuePairValue(KeyValuePair(KeyValue(XmlWriter.TEXT_FIELD_NAME), toStringValue(text,isCdata)))
  }

  /**
   * CDATA is kept as written; other text is unescaped, so "&lt;a&gt;" becomes "<a>".
   */
  def toStringValue(text: String, isCdata: Boolean) = {
    if (isCdata) {
      new XmlCDataValue(text)
    } else {
      StringValue(StringEscapeUtils.unescapeXml(text))
    }
  }

}
