/*
 * Readers expose a named root value, and an implicit conversion turns a Seq of readers into a map
 * keyed by position.
 */
package com.garletia.weave.reader

import com.garletia.weave.engine.ConfigurableReaderWriter
import com.garletia.weave.model.values.Value

trait Reader extends ConfigurableReaderWriter with ResourceManager {

  def root(name: String): Value[_]

}

object Reader {

  implicit def toReaderWrapper(readers: Seq[Reader]) = new ReaderWrapper(readers)

  class ReaderWrapper(readers: Seq[Reader]) {
    /**
     * Keys follow index order: three readers give in0, in1, in2.
     */
    def toReadersMap(): Map[String, Reader] = {
      val inputs =
        for {
          index <- readers.indices
        } yield {
          ("in" + index) -> readers(index)
        }
      Map(inputs: _*)
    }
  }

}
