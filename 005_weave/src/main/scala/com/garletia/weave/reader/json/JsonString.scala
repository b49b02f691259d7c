/*
 * Decodes a JSON string token only when first evaluated. The token's offset and length pick the
 * raw span from the source reader, and handleScapeChars resolves backslash escapes. The decoded
 * text is cached for every later call.
 */
package com.garletia.weave.reader.json

import java.lang.StringBuilder

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values._
import com.garletia.weave.reader.SourceReader

class JsonString(token: Array[Long], input: SourceReader) extends JsonValue with StringValue with EmptyLocationCapable
{

  /**
   * Lazy, so a string that is never evaluated is never read or decoded; the token only records
   * where the text lies.
   */
  private lazy val value = {
    val length = IndexedJsonReaderToken.getValueLength(token)
    val decoded = handleScapeChars(input.readEncodedString(IndexedJsonReaderToken.getOffset(token), length))
    decoded
  }

  override def evaluate(implicit ctx: EvaluationContext): T = value

  //TODO: Review, maybe we can optimize
  private def handleScapeChars(str: String): String = {
    val charIterator  = str.iterator
    val result = new StringBuilder()
    while (charIterator.hasNext) {
      val next = charIterator.next()
      if (next == '\\' && charIterator.hasNext) {
        val controlChar = charIterator.next()
        controlChar match {
          case '\"' | '/' | '\\' => result.append(controlChar)
          case 'b' => result.append('\b')
          case 'f' => result.append('\f')
          case 'n' => result.append('\n')
          case 'r' => result.append('\r')
          case 't' => result.append('\t')
          case 'u' =>
            val hexChars = new Array[Char](4)
            var index = 0
            while (index < 4 && charIterator.hasNext) {
              hexChars(index) = charIterator.next()
              index += 1
            }
            val codePoint = Integer.parseInt(new String(hexChars), 16)
            result.appendCodePoint(codePoint)
        }
      } else {
        result.append(next)
      }
    }
    result.toString
  }

  /**
   * Returns itself, since its text is already held by the lazy value.
   */
  override def materialize(implicit ctx: EvaluationContext): StringValue = this

}
