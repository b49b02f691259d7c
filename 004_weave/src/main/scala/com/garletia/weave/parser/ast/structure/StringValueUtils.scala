/*
 * Decodes backslash escapes in a string in one left-to-right pass.
 */
package com.garletia.weave.parser.ast.structure

object StringValueUtils {

  /**
    * Replaces the special characters that are escaped.
    */
  def handleEscapeChars(str: String): String = {
    val charIterator = str.iterator
    val result = new StringBuilder
    while (charIterator.hasNext) {
      val next = charIterator.next()
      // A lone backslash at the end of the string fails hasNext and is appended unchanged.
      if (next == '\\' && charIterator.hasNext) {
        val controlChar = charIterator.next()
        // Each recognised pair consumes two input chars and emits one, e.g. backslash-n becomes a
        // newline.
        controlChar match {
          case '\\' | '\"' | '/' => result.append(controlChar)
          case 'b' => result.append('\b')
          case 'f' => result.append('\f')
          case 'n' => result.append('\n')
          case 'r' => result.append('\r')
          case 't' => result.append('\t')
          // Unrecognised escapes keep both characters, so backslash-q stays backslash-q.
          case _ => result.append(next).append(controlChar)
        }
      } else {
        result.append(next)
      }
    }
    result.toString()
  }
}
