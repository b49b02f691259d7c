/*
 * Scans JSON in a single recursive-descent pass with one character of lookahead, held in
 * cursorChar. Each token records its type, the nesting depth, and a source offset and length, and
 * goes into a TokenArray. Object keys and array elements are also registered with a location cache
 * builder by their buffer index. Scalar, container and key methods all read and advance the same
 * cursor and depth fields, so they must run strictly in source order.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.module.json.reader.JsonTokenHelper.{create, createFalse, createKey, createNull, createTrue}
import com.garletia.weave.module.json.reader.JsonTokenType.JsonTokenType
import com.garletia.weave.module.reader.{ReaderLocation, SourceReader}
import com.garletia.weave.module.xml.reader.{LocationCaches, TokenArray}

class JsonTokenizer(name: String, input: SourceReader) {

  /**
   * Offset of cursorChar, taken from input.position before that character is read; the constructor
   * already reads the first character at offset 0.
   */
  private var cursorCharLocation: Long = 0
  private var cursorChar: Char = input.readAscii()
  private var depth: Int = 0

  private val tokenBuffer: TokenArray[IndexedJsonReaderToken] = new TokenArray[IndexedJsonReaderToken](new JsonTokenFactory)
  private val lcBuilder: JsonLocationCacheBuilder = new JsonLocationCacheBuilder

  /**
   * The index passed to the cache is size - 1 after the append, which is the position of this
   * token in the buffer.
   */
  def addToken(token: IndexedJsonReaderToken, putTokenInLC: Boolean = true): Unit = {
    tokenBuffer += token
    if (putTokenInLC) {
      lcBuilder.addToken(token, tokenBuffer.size - 1)
    }
  }

  /**
   * The top-level value is not registered in the location cache; only keys and array elements are.
   */
  def tokens: (TokenArray[IndexedJsonReaderToken], LocationCaches) = {
    //read any initial whitespace
    ws()

    //read json value
    readValue(putTokenInLC = false)

    val locationCaches = lcBuilder.build()
    (tokenBuffer, locationCaches)
  }

  private def location(): JsonLocation = new JsonLocation(name, ReaderLocation(cursorCharLocation, input))

  //////////////////////////////////////////////////////////////////////////
  // JSON PARSING
  //////////////////////////////////////////////////////////////////////////
  private def readValue(putTokenInLC: Boolean): Unit = {
    // Taken before any character is consumed, so scalar and container tokens start at their first
    // character.
    val at = cursorCharLocation
    (cursorChar: @scala.annotation.switch) match {
      case 'n' => requireNull(); addToken(createNull(depth, at), putTokenInLC)
      case 'f' => requireFalse(); addToken(createFalse(depth, at), putTokenInLC)
      case 't' => requireTrue(); addToken(createTrue(depth, at), putTokenInLC)
      // The lambda is the body that reads the children; the closing char is the required
      // terminator.
      case '{' =>  inner(at, JsonTokenType.ObjectStart, JsonTokenType.ObjectEnd, readObject, '}', putTokenInLC)
      case '[' =>  inner(at, JsonTokenType.ArrayStart, JsonTokenType.ArrayEnd, readArray, ']', putTokenInLC)
      // The offset points just past the opening quote, and the length excludes both quotes.
      case '"' => val (of, le) = readString; addToken(create(JsonTokenType.String, depth, of, le), putTokenInLC); ws()
      case '-' | '0' | '1' | '2' | '3' | '4' | '5' | '6' | '7' | '8' | '9' => {
        addToken(create(JsonTokenType.Number, depth, at, readNumber()), putTokenInLC)
        ws()
      }
      case _ => fail("false or true or null or {...} or [...] or number.")
    }
  }

  private def inner(at: Long, start: JsonTokenType, end: JsonTokenType, inner: () => Unit, req: Char, putTokenInLC: Boolean) = {

    // The start token has length 1 and the parent's depth; depth is raised only while the children
    // are read.
    val startToken = create(start, depth, at, 1)
    addToken(startToken, putTokenInLC)

    advance()
    depth += 1
    inner()
    depth -= 1
    require(req)

    ws()
  }

  /**
   * readValue already matched the first letter, so advance skips it before the rest is checked.
   */
  private def requireFalse(): Unit = { advance(); require('a'); require('l'); require('s'); require('e'); ws() }

  private def requireNull(): Unit = { advance(); require('u'); require('l'); require('l'); ws() }

  private def requireTrue(): Unit = { advance(); require('r'); require('u'); require('e'); ws() }

  /**
   * The length is the raw, still-escaped length, e.g. "ab" with its quote at offset 10 gives (11,
   * 2).
   */
  private def readString(): (Long, Int) = {
    require('"')
    val start = cursorCharLocation

    while (readChar()) {
      advance()
    }

    val length = (cursorCharLocation - start).asInstanceOf[Int]
    require('"')
    (start, length)
  }

  /**
   * Stops at control characters, at an unescaped quote and at Char.MaxValue. For a backslash it
   * moves onto the escape letter, and the caller's advance steps past that letter.
   */
  private def readChar(): Boolean = {
    ((cursorChar >= ' ') & (cursorChar != '\\') & (cursorChar != '"') & (cursorChar != Char.MaxValue)) ||
      ((cursorChar == '\\') && { advance(); readEscapedChar() })
  }

  private def readEscapedChar(): Boolean = (cursorChar: @scala.annotation.switch) match {
    // Skips the four hex digits without checking them; JsonString parses them later.
    case 'u' => advance(); advance(); advance(); advance(); true
    case '"' | '/' | '\\' | 'b' | 'f' | 'n' | 'r' | 't' => true
    case _ => fail("JSON escape sequence")
  }

  /**
   * Returns the character count, e.g. -12.5e3 gives 7.
   */
  private def readNumber(): Int = {
    val start = cursorCharLocation

    ch('-')
    readInt()
    readFrac()
    readExp()

    (cursorCharLocation - start).asInstanceOf[Int]
  }

  /**
   * A leading 0 is consumed alone, with no further integer digits.
   */
  private def readInt() = if (ch('0')) () else readOneOrMoreDigits()

  private def readFrac() = if (ch('.')) readOneOrMoreDigits()

  private def readExp(): Unit = if (ch('e') || ch('E')) {
    if (ch('-') || ch('+')) ()
    readOneOrMoreDigits()
  }

  private def readOneOrMoreDigits() = if (readDigit()) readZeroOrMoreDigits() else fail("readDigit")

  @annotation.tailrec
  private def readZeroOrMoreDigits(): Unit = if (readDigit()) readZeroOrMoreDigits()

  /**
   * The non-short-circuit & makes the range test first; advance runs only for a digit.
   */
  private def readDigit() = (cursorChar >= '0') & (cursorChar <= '9') && advance()

  private def readObject(): Unit = {
    //read key value pairs
    ws()
    if (cursorChar != '}') {
      readObjectMembers()
    }
  }

  @annotation.tailrec
  private def readObjectMembers(): Unit = {
    // The key's text is decoded at once, which moves the reader. Seeking back to the saved
    // position keeps the later sequential reads in place.
    val (offset, length) = readString()
    val position = input.position
    val keyName = input.readEncodedString(offset, length)
    input.seek(position)
    addToken(createKey(keyName, JsonTokenType.Key, depth, offset, length))
    ws()
    require(':')
    ws()
    readValue(putTokenInLC = false)
    // Each comma recurses for the next member; the recursion is a tail call, so long objects don't
    // grow the stack.
    if (ws(',')) readObjectMembers()
  }

  private def readArray(): Unit = {
    def values(): Unit = {
      // Array elements go into the location cache, unlike object member values.
      readValue(putTokenInLC = true)
      while (ws(',')) {
        readValue(putTokenInLC = true)
      }
    }

    ws()
    if (cursorChar != ']') {
      values()
    }
  }

  /**
   * Consumes c and any whitespace after it, and reports whether c was there.
   */
  private def ws(c: Char): Boolean = if (ch(c)) {ws(); true } else false

  @annotation.tailrec
  private def ws(): Unit = (cursorChar: @scala.annotation.switch) match {
    case ' ' | '\n' | '\r' | '\t' => advance(); ws()
    case _ => ()
  }

  /**
   * Always returns true so that it can chain inside && conditions.
   */
  private def advance() = {
    cursorCharLocation = input.position
    cursorChar = input.readAscii()
    true
  }

  private def ch(c: Char) = (cursorChar == c) && advance()

  private def require(c: Char): Unit = if (!ch(c)) fail(s"'$c'")

  /**
   * The defaults are evaluated at each call, so the location and char captured are those at the
   * failure.
   */
  private def fail(target: String, location: JsonLocation = this.location(), errorChar: Char = cursorChar): Nothing =
    throw JsonReaderException(target, location, errorChar, name)

}
