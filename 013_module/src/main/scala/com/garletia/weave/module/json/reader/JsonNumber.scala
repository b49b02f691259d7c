/*
 * Number read from JSON whose text is parsed only on first evaluation, using the token's offset
 * and length in the source.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.NumberValue
import com.garletia.weave.module.reader.SourceReader
import spire.math._

class JsonNumber(token: IndexedJsonReaderToken, input: SourceReader) extends JsonValue with NumberValue with EmptyLocationCapable {
  /**
   * Parsed once and cached. Malformed text is rethrown as a JsonNumberFormatException that carries
   * this value's location.
   */
  private lazy val value = {
    val length = token.length
    val number = input.readAsciiString(token.offset, length)
    try {
      Number(number)
    } catch {
      case _:NumberFormatException => throw new JsonNumberFormatException(number, location())
    }
  }

  override def evaluate(implicit ctx: EvaluationContext): Number = value

  override def materialize(implicit ctx: EvaluationContext): NumberValue = this

  override def toString = s"JsonNumber2($value)"
}
