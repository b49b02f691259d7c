/*
 * A string value typed as cdata instead of plain string, so its type alone marks it as CDATA
 * content; it has no source location.
 */
package com.garletia.weave.module.xml.writer

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.StringValue

/**
  * Represents a CData
  *
  * @param content  The content of the CData
  */
class XmlCDataValue(val content: String) extends StringValue with EmptyLocationCapable {

  override def valueType(implicit ctx: EvaluationContext): Type = XmlTypes.cdataType

  override def evaluate(implicit ctx: EvaluationContext): T = content

  /**
   * The content is already held as a plain string, so materializing returns this same instance.
   */
  override def materialize(implicit ctx: EvaluationContext): StringValue = this
}
