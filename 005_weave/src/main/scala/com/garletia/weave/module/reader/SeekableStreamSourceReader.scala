package com.garletia.weave.module.reader

import java.nio.{ByteBuffer, CharBuffer}
import java.nio.charset._

class SeekableStreamSourceReader(randomAccess: SeekableStream, charset: Charset) extends SourceReader {

  lazy val streamDecoder: StreamDecoder = StreamDecoder.forInputStreamReader(randomAccess, charset)

  var _read: Int = -1

  override def read(): Char = {
    _read = streamDecoder.decode().toInt
    if (_read == -1) {
      ReaderInput.EOI
    } else {
      _read.toChar
    }
  }

  override def position(): Long = {
    // The decoder reads ahead into its own cache, so cached bytes are subtracted to get the
    // logical position.
    randomAccess.position() - streamDecoder.remainingBytesInCache()
  }

  override def previousPosition(): Long = {
    // Steps back by the encoded length of the last char read, so only one step is possible.
    position() - streamDecoder.bytesLength(_read.toChar)
  }

  override def seek(position: Long): Unit = {
    // Cached bytes belong to the old offset and must be dropped before moving.
    streamDecoder.clear()
    randomAccess.seek(position)
  }

  override def lookAheadAscii(): Char = {
    val startPosition = position()
    try {
      readAscii()
    } finally {
      seek(startPosition)
    }
  }

  def readEncodedString(from: Long, length: Long): String = {
    val oldPosition = position()
    try {
      seek(from)
      val result: Array[Byte] = new Array[Byte](length.toInt)
      // Reads raw bytes and decodes them with the charset; the cursor is restored afterwards.
      randomAccess.read(result)
      new String(result, charset)
    } finally {
      seek(oldPosition)
    }
  }

  override def readAsciiString(from: Long, length: Long): String = {
    val oldPosition = position()
    try {
      seek(from)
      val result: Array[Byte] = new Array[Byte](length.toInt)
      randomAccess.read(result)
      new String(result, StandardCharsets.US_ASCII)
    } finally {
      seek(oldPosition)
    }
  }

  override def close(): Unit = {
    randomAccess.close()
  }
}

class UTF8StreamSourceReader(seekableStream: SeekableStream, charset: Charset) extends SourceReader {

  lazy val decoder: CharsetDecoder = charset.newDecoder()

  private val charBuffer: CharBuffer = CharBuffer.allocate(1) //It can contain at most 1 character
  private var bigCharBuffer: CharBuffer = CharBuffer.allocate(8192) //It can contain 8K characters

  var _readBytes: Int = 0

  override def readAscii(): Char = {
    // The BOM can only appear at offset 0, so the check runs only there.
    if (seekableStream.position() == 0) {
      //If it's the first byte i need to check if we are using an UTF-8 BOM. If that's the case
      //ignore that bytes and continue processing
      handleBOM()
    }
    val read = seekableStream.read()
    if (read != -1) {
      // _readBytes records the byte length of the last char for previousPosition.
      _readBytes = 1
      (read & 0xFF).toChar
    } else {
      _readBytes = 0
      ReaderInput.EOI
    }
  }

  def handleBOM(): Unit = {
    val mayBeBom = CharsetHelper.getBom(charset)
    val bom : Array[Byte] = mayBeBom.get
    val inputBom = new Array[Byte](bom.length)
    seekableStream.read(inputBom)
    // Only three bytes are compared, the UTF-8 BOM length. On a mismatch it rewinds to 0;
    // otherwise the BOM stays skipped.
    if (inputBom.apply(0) != bom.apply(0) || inputBom.apply(1) != bom.apply(1) || inputBom.apply(2) != bom.apply(2)) {
      seekableStream.seek(0)
    }
  }

  override def position(): Long = {
    seekableStream.position()
  }

  override def previousPosition(): Long = {
    position() - _readBytes
  }

  override def lookAheadAscii(): Char = {
    val startPosition = position()
    try {
      readAscii()
    } finally {
      seek(startPosition)
    }
  }

  override def seek(position: Long): Unit = {
    seekableStream.seek(position)
  }

  override def read(): Char = {
    val b = seekableStream.read().toByte
    if(b == -1) {
      _readBytes = 0
      return ReaderInput.EOI
    } else if(b >= 0) {
      _readBytes = 1
      return b.toChar
    }

    def decode(b: Byte, remainingBytes: Int): Char = {
      charBuffer.clear()
      val bytes: Array[Byte] = new Array[Byte](remainingBytes + 1)
      bytes(0) = b
      seekableStream.read(bytes, 1, remainingBytes)
      decoder.decode(ByteBuffer.wrap(bytes), charBuffer, false)
      charBuffer.flip()
      charBuffer.get()
    }

    // The lead-byte pattern gives the length: 110xxxxx is two bytes, 1110xxxx three, 11110xxx
    // four. A continuation or other byte yields ErrorChar.
    if ((b & 0xE0) == 0xC0) {
      _readBytes = 2
      decode(b, 1)
    } else if ((b & 0xF0) == 0xE0) {
      _readBytes = 3
      decode(b, 2)
    } else if ((b & 0xF8) == 0xF0) {
      _readBytes = 4
      decode(b, 3)
    } else {
      ReaderInput.ErrorChar
    }

  }

  /**
   * Leaves the cursor after the bytes read instead of restoring it.
   */
  def readEncodedString(from: Long, length: Long): String = {
    val bytes: Array[Byte] = new Array[Byte](length.toInt)
    seek(from)
    seekableStream.read(bytes, 0, length.toInt)
    // UTF-8 never decodes to more chars than bytes, so length chars always suffice.
    if (bigCharBuffer.capacity() < length) {
      //Something really scape the usual scenario. Grow dynamically the buffer
      bigCharBuffer = CharBuffer.allocate(length.toInt)
    }
    bigCharBuffer.clear()
    decoder.decode(ByteBuffer.wrap(bytes), bigCharBuffer, false)
    val decodedLength = bigCharBuffer.position()
    new String(bigCharBuffer.array(), 0, decodedLength)
  }

  override def readAsciiString(from: Long, length: Long): String = {
    val bytes: Array[Byte] = new Array[Byte](length.toInt)
    seek(from)
    seekableStream.read(bytes, 0, length.toInt)
    new String(bytes, StandardCharsets.US_ASCII)
  }

  override def close(): Unit = {
    seekableStream.close()
  }
}

object SeekableStreamSourceReader {
  def apply(randomAccess: SeekableStream, charset: Charset): SourceReader = {
    // Only UTF-8 gets the byte-level reader; other charsets use the StreamDecoder path.
    if (charset.name().equalsIgnoreCase("UTF-8")) {
      new UTF8StreamSourceReader(randomAccess, charset)
    } else {
      new SeekableStreamSourceReader(randomAccess, charset)
    }
  }
}
