/*
 * Adds a mutable buffer size setting, starting at SeekableStream.bufferSize, and adds the integer
 * option "bufferSize" to the option map from the next mixed-in trait.
 */
package com.garletia.weave.module.writer

import com.garletia.weave.module.option.{IntModuleOption, ModuleOption, Settings}
import com.garletia.weave.module.reader.SeekableStream

trait ConfigurableBufferSize extends Settings {
  var bufferSize = SeekableStream.bufferSize

  abstract override def toModuleOptions(): Map[String, ModuleOption] = {
    super.toModuleOptions + IntModuleOption("bufferSize", SeekableStream.bufferSize, "The size of the buffer writer")
  }
}
