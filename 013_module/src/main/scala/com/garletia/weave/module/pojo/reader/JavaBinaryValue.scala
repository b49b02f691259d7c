/*
 * Wraps raw bytes as a binary value built from a primitive byte array, a boxed Byte array or an
 * InputStream read to its end. Every companion overload ends in one array-backed instance whose
 * evaluate and underlying return that same array, while schema describes the array's runtime
 * class.
 */
package com.garletia.weave.module.pojo.reader

import java.io.{ByteArrayOutputStream, InputStream}

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.{BinaryValue, Value}

class JavaBinaryValue(bytes: Array[Byte], override val locationString: () => String) extends BinaryValue with JavaValue[Array[Byte]] {
  override def evaluate(implicit ctx: EvaluationContext): Array[Byte] = bytes

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = Some(new JavaSchema(bytes.getClass))

  override def underlying: Any = bytes
}

object JavaBinaryValue {
  def apply(bs: Array[Byte])(implicit loc: () => String) = new JavaBinaryValue(bs, loc)

  /**
   * Unboxes each element, in order, into a fresh array of the same length, so boxed [1, 2, 3]
   * yields primitive [1, 2, 3].
   */
  def apply(bigByte: Array[java.lang.Byte])(implicit loc: () => String): JavaBinaryValue = {
    val bytes = new Array[Byte](bigByte.length)
    var i = 0
    bigByte.foreach(b => {
      bytes(i) = b
      i = i + 1
    })
    new JavaBinaryValue(bytes, loc)
  }

  def apply(stream: InputStream)(implicit loc: () => String): JavaBinaryValue = {
    try {
      val outputStream = new ByteArrayOutputStream()
      // Reads chunks of up to 65535 bytes and copies only the len bytes each read filled, stopping
      // when read returns -1.
      val buffer: Array[Byte] = new Array[Byte](0xFFFF)
      var len = stream.read(buffer)
      while (len != -1) {
        outputStream.write(buffer, 0, len)
        len = stream.read(buffer)
      }
      new JavaBinaryValue(outputStream.toByteArray, loc)
    } finally {
      stream.close()
    }
  }
}
