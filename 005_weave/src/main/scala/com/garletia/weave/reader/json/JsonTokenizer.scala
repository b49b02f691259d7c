/*
 * Turns a JSON document, read one character at a time from a SourceReader, into a flat TokenArray
 * of packed tokens that record depth, source offset and length instead of copying text; only
 * object key names are decoded. It is a recursive-descent parser: readValue looks at the current
 * character and hands off to the object, array, string, literal or number readers, while inner
 * handles brackets and depth. All readers share cursorChar and cursorCharLocation, which only
 * advance changes, and whitespace is skipped after each value. tokens reads a single top-level
 * value and then builds the location caches; any unexpected character throws JsonReaderException.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.reader.json.JsonTokenHelper._
import com.garletia.weave.reader.json.JsonTokenType._
import com.garletia.weave.reader.xml.{LocationCaches, TokenArray}
import com.garletia.weave.reader.{ReaderLocation, SourceReader}

import scala.annotation.tailrec

class JsonTokenizer(name: String, input: SourceReader) {

  /**
   * The input position of cursorChar. advance takes it from input.position() just before reading
   * the character.
   */
  private var cursorCharLocation: Long = 0
  /**
   * Reads the first character when the object is built, so the readers always start with a current
   * character in place.
   */
  private var cursorChar: Char = input.readAscii()
  private var depth: Int = 0
  private val tokenBuffer: TokenArray = new TokenArray()
  private val lcBuilder: JsonLocationCacheBuilder = new JsonLocationCacheBuilder()

  /**
   * The index given to lcBuilder is the token's slot in tokenBuffer, so the third token added is
   * index 2.
   */
  def addToken(token: Array[Long], putTokenInLC: Boolean = true): Unit = {
    tokenBuffer += token
    if (putTokenInLC) {
      lcBuilder.addToken(token, tokenBuffer.length - 1)
    }
  }

  def tokens: (TokenArray, LocationCaches) = {
    ws()
    // The top-level value is kept out of the location caches. Array elements go in, object values
    // do not, and keys go in through the default flag.
    readValue(putTokenInLC = false)
    val locationCaches: LocationCaches = lcBuilder.build()
    (tokenBuffer, locationCaches)
  }

  private def location(): JsonLocation = new JsonLocation(name, ReaderLocation(cursorCharLocation, input))

  private def readValue(putTokenInLC: Boolean): Unit = {
    val at = cursorCharLocation

    cursorChar match {
      case '{'                                                   =>
        inner(at, ObjectStart, ObjectEnd, () => readObject(), '}', putTokenInLC)
      case '['                                                   =>
        inner(at, ArrayStart, ArrayEnd, () => readArray(), ']', putTokenInLC)
      case '"'                                                   =>
        val (offset, length) = readString()
        addToken(create(JsonTokenType.String, depth, offset, length), putTokenInLC)
        ws()
      case 'f'                                                   =>
        requireFalse()
        addToken(createFalse(depth, at), putTokenInLC)
      case 'n'                                                   =>
        requireNull()
        addToken(createNull(depth, at), putTokenInLC)
      case 't'                                                   =>
        requireTrue()
        addToken(createTrue(depth, at), putTokenInLC)
      case '-' | '0' | '1' | '2' | '3' | '4' | '5' | '6' | '7' | '8' | '9' =>
        addToken(create(Number, depth, at, readNumber()), putTokenInLC)
        ws()
      case _                                                     => fail("false or true or null or {...} or [...] or number.")
    }
  }

  // Emits the start token, reads the nested content one level deeper and then expects the closing char
  private def inner(at: Long, start: JsonTokenType, end: JsonTokenType, inner: () => Unit, req: Char, putTokenInLC: Boolean): Unit = {
    // The length is 1 because the start token spans only the single bracket character.
    val startToken = create(start, depth, at, 1L)
    addToken(startToken, putTokenInLC)
    advance()
    depth += 1
    inner()
    depth -= 1
    require(req)
    ws()
  }

  private def requireFalse() = {
    advance() // f
    require('a')
    require('l')
    require('s')
    require('e')
    ws()
  }

  private def requireNull() = {
    advance() // n
    require('u')
    require('l')
    require('l')
    ws()
  }

  private def requireTrue() = {
    advance() // t
    require('r')
    require('u')
    require('e')
    ws()
  }

  /**
   * Returns the offset just after the opening quote and the raw length without the quotes; escapes
   * count as written, so "a\nb" gives length 4.
   */
  private def readString(): (Long, Int) = {
    require('"')
    val start = cursorCharLocation
    while (readChar()) advance()
    val length = (cursorCharLocation - start).toInt
    require('"')
    (start, length)
  }

  private def readChar(): Boolean = (cursorChar: @annotation.switch) match {
    case '"'                                                                               => false
    case '\\'                                                                              =>
      advance()
      readEscapedChar()
    case '\uFFFF'                                                                          => false
    case c if (c >= ' ' && c != '\\' && c != '"') || c == '!' || (c >= '#' && c != '\\') => true
    case _                                                                                 => false
  }

  private def readEscapedChar() = cursorChar match {
    case '"' | '/' | '\\' | 'b' | 'f' | 'n' | 'r' | 't' => true
    // Four advances leave the cursor on the last hex digit; advance returns true, and readString's
    // loop then steps past that digit.
    case 'u'                                             =>
      advance()
      advance()
      advance()
      advance()
    case _                                               => fail("JSON escape sequence")
  }

  /**
   * Returns the number's length in characters, so "-12.5e3" gives 7. A leading 0 is read alone, so
   * for "012" only "0" is consumed.
   */
  private def readNumber(): Int = {
    val start = cursorCharLocation
    ch('-')
    readInt()
    readFrac()
    readExp()
    (cursorCharLocation - start).toInt
  }

  private def readInt() = {
    if (!ch('0')) readOneOrMoreDigits()
  }

  private def readFrac() = if (ch('.')) readOneOrMoreDigits()

  private def readExp() = {
    if (ch('e') || ch('E')) {
      if (!ch('-')) ch('+')
      readOneOrMoreDigits()
    }
  }

  private def readOneOrMoreDigits() = {
    if (readDigit()) {
      readZeroOrMoreDigits()
    } else {
      fail("readDigit")
    }
  }

  @tailrec private def readZeroOrMoreDigits(): Unit = {
    if (readDigit) readZeroOrMoreDigits()
  }

  /**
   * advance always returns true, so a matching digit is consumed inside the && expression.
   */
  private def readDigit() = cursorChar >= '0' && cursorChar <= '9' && advance()

  private def readObject() = {
    ws()
    if (cursorChar != '}') readObjectMembers()
  }

  @tailrec private def readObjectMembers(): Unit = {
    val (offset, bytesLength) = readString()
    // readEncodedString moves the reader, so the position is saved and restored to keep reading
    // after the key's closing quote.
    val position = input.position()
    val keyName = input.readEncodedString(offset, bytesLength)
    input.seek(position)
    addToken(createKey(keyName, Key, depth,offset, bytesLength))
    ws()
    require(':')
    ws()
    readValue(putTokenInLC = false)
    // A comma followed by '}' makes the next readString fail on its opening quote.
    if (ws(',')) readObjectMembers()
  }

  private def readArray() = {

    def values(): Unit = {
      readValue(putTokenInLC = true)
      if (ws(',')) values()
    }

    ws()
    if (cursorChar != ']') values()
  }

  private def ws(c: Char): Boolean = {
    if (ch(c)) {
      ws()
      true
    } else {
      false
    }
  }

  @tailrec private def ws(): Unit = (cursorChar: @annotation.switch) match {
    // Only these four characters count as whitespace.
    case '\t' | '\r' | '\n' | ' ' =>
      advance()
      ws()
    case _                        =>
  }

  private def advance() = {
    cursorCharLocation = input.position()
    cursorChar = input.readAscii()
    true
  }

  private def ch(c: Char) = {
    if (cursorChar == c) {
      advance()
      true
    } else {
      false
    }
  }

  private def require(c: Char) = {
    if (!ch(c)) fail(s"'$c'")
  }

  /**
   * Default arguments are evaluated at call time, so they capture the cursor's location and
   * character at the point of failure.
   */
  private def fail(target: String, location: JsonLocation = location(), errorChar: Char = cursorChar): Nothing =
    throw new JsonReaderException(target, location, errorChar, name)
}
