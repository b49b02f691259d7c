package com.garletia.weave.module.reader

object ReaderInput {
  val bufferSize = 10 * 8 * 1024 //80K buffer size
  final val EOI = 65535.toChar //65535 in unicode is not a character
  /**
   * The Unicode replacement character, returned for an undecodable UTF-8 lead byte.
   */
  final val ErrorChar : Char = 0xFFFD.toChar
}
