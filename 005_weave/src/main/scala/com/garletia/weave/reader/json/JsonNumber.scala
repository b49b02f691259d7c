/*
 * Wraps a numeric JSON token and reads its text from the source only when it is first needed,
 * turning a parse failure into an exception that carries the value's location.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.NumberValue
import com.garletia.weave.reader.SourceReader
import spire.math.Number

class JsonNumber(token: Array[Long], input : SourceReader) extends JsonValue with NumberValue with EmptyLocationCapable  {

  /**
   * Lazy, so the ASCII slice at the token's offset and length is read and parsed once, on first
   * use; a malformed literal raises JsonNumberFormatException instead of NumberFormatException.
   */
  private lazy val value: Number = {
    val length = IndexedJsonReaderToken.getValueLength(token)
    val number = input.readAsciiString(IndexedJsonReaderToken.getOffset(token), length)
    try {
      Number(number)
    } catch {
      case e: NumberFormatException => throw new JsonNumberFormatException(number, location())
    }
  }

  override def evaluate(implicit ctx: EvaluationContext): T = value

  override def materialize(implicit ctx: EvaluationContext): NumberValue = this

  override def toString(): String = s"JsonNumber2(${value})"

}
