/*
 * Defines the reader contract: root(name) yields the input's value, and registered Closeable
 * resources are closed together when the reader closes. The companion implicitly turns a Seq of
 * readers into a map keyed in0, in1 and so on by position.
 */
package com.garletia.weave.module.reader

import java.io.Closeable

import com.garletia.weave.model.values.Value
import com.garletia.weave.module.ConfigurableReaderWriter

import scala.collection.mutable.ArrayBuffer
import scala.language.implicitConversions

trait Reader extends ConfigurableReaderWriter with Closeable {

  private val closeables = ArrayBuffer[Closeable]()

  def root(name:String): Value[_]

  /**
   * Ties a resource to this reader: close() closes it. Returns it for use in one expression.
   */
  def registerCloseable[T <: Closeable](closeable: T): T = {
    closeables += closeable
    closeable
  }

  /**
   * Closes in registration order; an exception from one stops the rest.
   */
  override def close(): Unit = closeables.foreach(_.close())
}

object Reader {
  implicit def toReaderWrapper(readers: Seq[Reader]): ReaderWrapper = new ReaderWrapper(readers)

  class ReaderWrapper(readers : Seq[Reader]) {
    def toReadersMap() : Map[String, Reader] = {
      val inputs = for (index <- readers.indices) yield {
        s"in$index" -> readers(index)
      }
      Map(inputs : _ *)
    }
  }
}
