/*
 * Bundles a script's output module, its Mule data type and its result value. It can also turn a
 * streamed result into a String.
 */
package com.garletia.weave.mule

import java.io.InputStream

import com.garletia.weave.module.Module
import org.mule.api.MuleContext
import org.mule.api.transformer.DataType
import org.mule.transformer.types.DataTypeFactory

import scala.io.Source

class WeaveExecutorResult(val module: Module, val dataType: DataType[_], val result: Any) {

  /**
   * Only a non-null InputStream result from a streamable module is read fully, decoded with the
   * data type's encoding and closed. Any other result returns this unchanged.
   */
  def getResultForProperty(muleContext: MuleContext): WeaveExecutorResult = {
    if (module.streamable && result != null && result.isInstanceOf[InputStream]) {
      val source = Source.fromInputStream(result.asInstanceOf[InputStream], dataType.getEncoding)
      try {
        new WeaveExecutorResult(module, createTargetDataType, source.mkString)
      } finally {
        source.close()
      }
    } else {
      this
    }
  }

  def createTargetDataType() : DataType[String] = {
    val stringDataType = DataTypeFactory.create(classOf[String], dataType.getMimeType)
    stringDataType
  }

}
