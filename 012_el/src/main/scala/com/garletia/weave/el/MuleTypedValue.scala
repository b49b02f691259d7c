/*
 * Wraps a Mule TypedValue as a weave value that is parsed only when first accessed. value
 * registers the wrapper as closeable on the evaluation context and reads the root through a reader
 * chosen by media type, falling back to the Java data format. close releases that reader.
 * CursorStreamSourceProvider and SeekableCursorStream let repeatable Mule streams be read as
 * seekable input.
 */
package com.garletia.weave.el

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.model.values.wrappers.DelegateAnyValue
import com.garletia.weave.module.pojo.JavaDataFormat
import com.garletia.weave.module.pojo.reader.JavaValue
import com.garletia.weave.module.reader._
import com.garletia.weave.module.DataFormatManager
import com.garletia.weave.parser.location.{Location, UnknownLocation}
import org.mule.runtime.api.metadata.TypedValue
import org.mule.runtime.api.streaming.CursorStream
import org.mule.runtime.api.streaming.CursorStreamProvider

import java.io.InputStream
import java.nio.charset.Charset
import java.util.function.Supplier
import scala.Option._

class MuleTypedValue(val typedValue: TypedValue[_], name: String) extends DelegateAnyValue with AutoCloseable with JavaValue[Any] {

  override val locationString: () => String = () => name

  /**
   * Stays null until getReader first runs, then is reused, so close releases the same reader that
   * value used.
   */
  private var reader: Reader = _

  def getReader(): Reader = {
    if (reader == null) {
      //The reader is created lazily, only when it is first needed
      val mediaType = typedValue.getDataType.getMediaType
      // Parameters are dropped for the lookup: "application/json; charset=UTF-8" looks up
      // "application/json".
      val contentType: String = mediaType.withoutParameters().toRfcString
      //Try to find the proper module reader or use default if none found
      val moduleType = DataFormatManager.byContentType(contentType)
      val module = moduleType.getOrElse(JavaDataFormat)

      // Keeps only the module's reader options that appear as media type parameters, paired with
      // the parameter's value. Options with no matching parameter are dropped.
      val readerProperties = module.readerOptions
        .flatMap(keyValuePair => {Option(mediaType.getParameter(keyValuePair._1)).map[(String, String)](keyValuePair._1 -> _)})

      // Without a charset parameter, the JVM default charset is used.
      val charset: Charset = mediaType.getCharset().orElseGet(new Supplier[Charset] {
        override def get(): Charset = Charset.defaultCharset()
      })
      val value1: Any = typedValue.getValue
      val provider: SourceProvider = value1 match {
        // A cursor stream provider gets its own source provider, so the reader opens a seekable
        // cursor instead of consuming a single stream.
        case streamProvider: CursorStreamProvider =>
          new CursorStreamSourceProvider(streamProvider, charset)
        case _ =>
          //Create the Source Provider from the value
          SourceProvider(value1, charset)
      }
      reader = module.reader(provider)

      // Options are set on the new reader before value reads its root.
      readerProperties.foreach { case (key, value) =>
        reader.setOption(UnknownLocation, key, value)
      }
    }
    reader
  }

  private var weaveValue: Value[_] = _

  override def value(implicit ctx: EvaluationContext): Value[Any] = {
    // Only the first call registers this wrapper with ctx and parses. Later calls return the
    // cached value.
    if (weaveValue == null) {
      ctx.registerCloseable(this)
      weaveValue = getReader().root(name)
    }
    weaveValue.asInstanceOf[Value[Any]]
  }

  override def location(): Location = Location(name)

  /**
   * Returns this wrapper unchanged, so parsing is still deferred to value.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[_] = this

  override def close(): Unit = {
    // Does nothing if the reader was never created.
    if (reader != null) {
      reader.close()
    }
  }

  override def underlying(): Any = {
    typedValue.getValue
  }
}

class CursorStreamSourceProvider(cursorStreamProvider: CursorStreamProvider, val charset: Charset) extends SourceProvider {
  /**
   * Each call opens a fresh cursor, so every returned stream starts at its own position.
   */
  override def asInputStream: InputStream = new SeekableCursorStream(cursorStreamProvider.openCursor())

  override def underling: AnyRef = cursorStreamProvider
}

/**
 * Forwards every read, mark and seek call to the cursor stream.
 */
class SeekableCursorStream(cursorStream: CursorStream) extends InputStream with SeekableStream {
  /**
    * @return the current position in bytes
    */
  override def position(): Long = cursorStream.getPosition()

  /**
    * Sets the cursor position
    *
    * @param position the new position
    */
  override def seek(position: Long): Unit = cursorStream.seek(position)

  override def read(): Int = cursorStream.read()

  override def read(b: Array[Byte]): Int = cursorStream.read(b)

  override def read(b: Array[Byte], off: Int, len: Int): Int = cursorStream.read(b, off, len)

  override def available(): Int = cursorStream.available()

  override def close(): Unit = cursorStream.close()

  override def mark(readlimit: Int): Unit = cursorStream.mark(readlimit)

  override def skip(n: Long): Long = cursorStream.skip(n)

  override def markSupported(): Boolean = cursorStream.markSupported()

  override def reset(): Unit = cursorStream.reset()
}
