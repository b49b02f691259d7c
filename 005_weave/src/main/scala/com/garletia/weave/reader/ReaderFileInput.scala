/*
 * Constants for character input: an 81,920 buffer size and end-of-input and error markers.
 */
package com.garletia.weave.reader

object ReaderInput {

  val bufferSize = 8 * 1024 * 10

  final val EOI = '\uFFFF'
  final val ErrorChar = '\uFFFD'
}
