/*
 * Lazily decodes a JSON string token's text from the source and resolves its backslash escapes.
 * The token gives the offset and length of the text between the quotes. The decoded string is
 * cached; evaluate returns it, and materialize returns this same instance.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.StringValue
import com.garletia.weave.module.reader.SourceReader

class JsonString(token : IndexedJsonReaderToken,
                 input : SourceReader) extends JsonValue with StringValue with EmptyLocationCapable {

  /**
   * Computed on first access only; later evaluations reuse the cached text.
   */
  private lazy val value : String = {
    val length : Long = token.length
    handleScapeChars(input.readEncodedString(token.offset, length))
  }

  override def evaluate(implicit ctx: EvaluationContext): JsonString.this.T = value

  private def handleScapeChars(str : String) : String = {
    val charIterator = str.iterator
    val result = new StringBuilder()
    while (charIterator.hasNext) {
      val next = charIterator.next()
      // A backslash that is the last character has no follower, so the else branch appends it as
      // is.
      if (next == '\\' && charIterator.hasNext) {
        val controlChar = charIterator.next()
        controlChar match {
          case '\\' | '/' | '"' => result.append(controlChar)
          case 'b' => result.append('\b')
          case 'f' => result.append('\f')
          case 't' => result.append('\t')
          case 'r' => result.append('\r')
          case 'n' => result.append('\n')
          case 'u' => {
            val hexChars : Array[Char] = new Array[Char](4)
            var index = 0;
            while(index < 4 && charIterator.hasNext) {
              hexChars(index) = charIterator.next()
              index = index + 1
            }
            val codePoint = Integer.parseInt(new String(hexChars), 16)
            result.appendAll(Character.toChars(codePoint))
          }
        }
      } else {
        result.append(next)
      }
    }
    result.toString()
  }

  override def materialize(implicit ctx: EvaluationContext): StringValue = this
}
